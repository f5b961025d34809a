/*
 * Shows an editable list of a template's text, counter and date fields, passed in as a JSON array
 * string, and returns the edited array to the caller. onCreate parses the extra and hands the
 * array to TextPikerAdapter, which holds the same JSONArray instance and writes values into it as
 * rows leave the screen or dates are picked. On OK, applyTextValues reads each row's current text,
 * applies the row's text_transform to text rows, stores the result as replaced_value and finishes
 * with the whole array as the result. Cancel leaves through onBackPressed without setting a
 * result.
 */
package com.valrelin.marriagevideomaker.templatevideomaker.text;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrelin.marriagevideomaker.R;

import org.json.JSONArray;
import org.json.JSONException;

public class TextPickerActivity extends AppCompatActivity {
    public ImageView cancel_text;
    public boolean valuesChanged = false;
    public ImageView ok_text;
    public RecyclerView rvPicker;
    public TextPikerAdapter textpikeradapter;
    public JSONArray textValues;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The window behaves like a dialog: no title bar, it is not closed by a touch outside, the
        // screen stays on, and the background behind the layout is transparent.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_text_picker);
        setFinishOnTouchOutside(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.rvPicker = findViewById(R.id.rvPicker);
        this.ok_text = findViewById(R.id.ok_text);
        this.cancel_text = findViewById(R.id.cancel_text);
        this.cancel_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        try {
            // The adapter gets this same array object, so values it writes back are the ones
            // applyTextValues later reads and updates. If parsing throws, no adapter or OK
            // listener is installed, and OK then does nothing.
            this.textValues = new JSONArray(getIntent().getStringExtra("TextJSON"));
            this.textpikeradapter = new TextPikerAdapter(this.textValues, this);
            // The OK listener captures this layout manager because applyTextValues needs it to
            // reach the row views that are currently laid out.
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
            this.rvPicker.setLayoutManager(linearLayoutManager);
            this.rvPicker.setAdapter(this.textpikeradapter);
            this.ok_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    applyTextValues(linearLayoutManager);
                }
            });
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
    }

    /**
     * Walks every position, writes each row's value back to replaced_value, then always finishes
     * with RESULT_OK. An exception in one row is caught inside the loop, so later rows are still
     * processed and the result is still sent.
     */
    public void applyTextValues(LinearLayoutManager linearLayoutManager) {
        EditText editText;
        for (int i = 0; i < this.textpikeradapter.getItemCount(); i++) {
            try {
                // findViewByPosition returns null for positions that are not currently laid out.
                LinearLayout linearLayout = (LinearLayout) linearLayoutManager.findViewByPosition(i);
                if (linearLayout != null) {
                    editText = linearLayout.findViewById(R.id.et_name);
                } else {
                    // a row scrolled out of sight: the text the adapter kept for it
                    editText = new EditText(this);
                    editText.setText(this.textValues.getJSONObject(i).getString("replaced_value"));
                }
                if (editText != null) {
                    // oldValue is read before the put below, so the change check compares the
                    // typed text with the value the row had on entry.
                    String oldValue = this.textValues.getJSONObject(i).getString("replaced_value");
                    // Empty input is stored as an empty string and skips any transform.
                    if (!editText.getText().toString().isEmpty()) {
                        String text = editText.getText().toString();
                        // Only text rows are transformed; counter and date values are stored
                        // exactly as shown. An unrecognised text_transform leaves the text as
                        // typed.
                        if (this.textValues.getJSONObject(i).getString("type").equals("text")) {
                            switch (this.textValues.getJSONObject(i).getString("text_transform")) {
                                case "capitalize":
                                    StringBuilder sb = new StringBuilder(text);
                                    // Each first non-whitespace character after a run of
                                    // whitespace is title-cased and every other letter is
                                    // lowercased. For example, "  hELLO wORLD" becomes "  Hello
                                    // World". Leading spaces are kept because wordStart starts as
                                    // true.
                                    boolean wordStart = true;
                                    for (int j = 0; j < sb.length(); j++) {
                                        char charAt = sb.charAt(j);
                                        boolean isWhitespace = Character.isWhitespace(charAt);
                                        if (wordStart) {
                                            if (!isWhitespace) {
                                                sb.setCharAt(j, Character.toTitleCase(charAt));
                                                wordStart = false;
                                            }
                                        } else if (isWhitespace) {
                                            wordStart = true;
                                        } else {
                                            sb.setCharAt(j, Character.toLowerCase(charAt));
                                        }
                                    }
                                    text = sb.toString();
                                    break;
                                case "uppercase":
                                    text = text.toUpperCase();
                                    break;
                                case "lowercase":
                                    text = text.toLowerCase();
                                    break;
                            }
                        }
                        this.textValues.getJSONObject(i).put("replaced_value", text);
                    } else {
                        this.textValues.getJSONObject(i).put("replaced_value", "");
                    }
                    // The comparison uses the raw typed text and ignores case, so a change of
                    // letter case alone does not set valuesChanged.
                    if (!editText.getText().toString().equalsIgnoreCase(oldValue)) {
                        this.valuesChanged = true;
                    }
                }
            } catch (Exception e) {
                Log.getStackTraceString(e);
            }
        }
        // The caller gets the full array, including untouched rows, under TextValues, together
        // with the IsTextPicker flag.
        Intent intent = new Intent();
        intent.putExtra("IsTextPicker", true);
        intent.putExtra("TextValues", this.textValues.toString());
        setResult(RESULT_OK, intent);
        finish();
    }
}

package com.valrelin.marriagevideomaker.templatevideomaker.text;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
        supportRequestWindowFeature(1);
        setContentView(R.layout.dialog_text_picker);
        setFinishOnTouchOutside(false);
        getWindow().addFlags(128);
        getWindow().setFlags(16777216, 16777216);
        getWindow().setBackgroundDrawableResource(17170445);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.rvPicker = (RecyclerView) findViewById(R.id.rvPicker);
        this.ok_text = (ImageView) findViewById(R.id.ok_text);
        this.cancel_text = (ImageView) findViewById(R.id.cancel_text);
        this.cancel_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextPickerActivity.this.onBackPressed();
            }
        });
        try {
            this.textValues = new JSONArray(getIntent().getStringExtra("TextJSON"));
            this.textpikeradapter = new TextPikerAdapter(this.textValues, this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), 1, false);
            this.rvPicker.setLayoutManager(linearLayoutManager);
            this.rvPicker.setAdapter(this.textpikeradapter);
            final LinearLayoutManager linearLayoutManager2 = linearLayoutManager;
            this.ok_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextPickerActivity.this.applyTextValues(linearLayoutManager2);
                }
            });
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
    }

    public void applyTextValues(LinearLayoutManager linearLayoutManager) {
        EditText editText;
        String str;
        for (int i = 0; i < this.textpikeradapter.getItemCount(); i++) {
            try {
                LinearLayout linearLayout = (LinearLayout) linearLayoutManager.findViewByPosition(i);
                if (linearLayout != null) {
                    editText = (EditText) linearLayout.findViewById(R.id.et_name);
                } else {
                    // a row scrolled out of sight: the text the adapter kept for it
                    editText = new EditText(this);
                    editText.setText(this.textValues.getJSONObject(i).getString("replaced_value"));
                }
                if (editText != null) {
                    String string = this.textValues.getJSONObject(i).getString("replaced_value");
                    if (!editText.getText().toString().isEmpty()) {
                        String obj = editText.getText().toString();
                        if (this.textValues.getJSONObject(i).getString("type").equals("text")) {
                            String string2 = this.textValues.getJSONObject(i).getString("text_transform");
                            char c = 65535;
                            int hashCode = string2.hashCode();
                            if (hashCode != -1765638420) {
                                if (hashCode != -514507343) {
                                    if (hashCode == 223523538 && string2.equals("uppercase")) {
                                        c = 1;
                                    }
                                } else if (string2.equals("lowercase")) {
                                    c = 2;
                                }
                            } else if (string2.equals("capitalize")) {
                                c = 0;
                            }
                            if (c == 0) {
                                if (obj != null) {
                                    StringBuilder sb = new StringBuilder(obj);
                                    int length = sb.length();
                                    boolean z = true;
                                    for (int i2 = 0; i2 < length; i2++) {
                                        char charAt = sb.charAt(i2);
                                        boolean isWhitespace = Character.isWhitespace(charAt);
                                        if (z) {
                                            if (!isWhitespace) {
                                                sb.setCharAt(i2, Character.toTitleCase(charAt));
                                                z = false;
                                            }
                                        } else if (isWhitespace) {
                                            z = true;
                                        } else {
                                            sb.setCharAt(i2, Character.toLowerCase(charAt));
                                        }
                                    }
                                    str = sb.toString();
                                } else {
                                    str = null;
                                }
                                obj = str;
                            } else if (c == 1) {
                                obj = obj.toUpperCase();
                            } else if (c == 2) {
                                obj = obj.toLowerCase();
                            }
                        }
                        this.textValues.getJSONObject(i).put("replaced_value", obj);
                    } else {
                        this.textValues.getJSONObject(i).put("replaced_value", "");
                    }
                    if (!editText.getText().toString().equalsIgnoreCase(string)) {
                        this.valuesChanged = true;
                    }
                }
            } catch (Exception e) {
                Log.getStackTraceString(e);
            }
        }
        this.textValues.toString();
        Intent intent = new Intent();
        intent.putExtra("IsTextPicker", true);
        intent.putExtra("TextValues", this.textValues.toString());
        setResult(-1, intent);
        finish();
    }
}

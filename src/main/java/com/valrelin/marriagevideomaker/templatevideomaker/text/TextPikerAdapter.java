/*
 * Binds each JSON object of the shared array to one row with a labelled input, chosen by the
 * object's type: free text, a number, or a date and time picked in a dialog. The array is the same
 * instance the picker activity holds. The adapter writes into it as rows detach and as dates are
 * picked or cleared, so edits made off screen survive until the activity reads them on OK. Date
 * objects also keep their day, month, year and, for timed rows, hour and minutes, which reopen the
 * dialog at the last chosen value.
 */
package com.valrelin.marriagevideomaker.templatevideomaker.text;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.valrelin.marriagevideomaker.GeneralValues;
import com.valrelin.marriagevideomaker.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextPikerAdapter extends RecyclerView.Adapter<TextPikerAdapter.MyViewHolder> {
    public Activity activity;
    public JSONArray items;

    public TextPikerAdapter(JSONArray items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // The activity loops over this same count when it applies the values.
        return this.items.length();
    }

    // each type of row has its own holders, so that a row never keeps another type's filter, input
    // type or date picker
    @Override
    public int getItemViewType(int position) {
        try {
            // Equal type strings give equal hash codes, so all rows of one type share a pool. A
            // row whose type cannot be read falls into view type 0.
            return this.items.getJSONObject(position).getString("type").hashCode();
        } catch (JSONException e) {
            return 0;
        }
    }

    // a row that leaves the screen keeps what was typed in it, for when it shows again and for OK
    @Override
    public void onViewDetachedFromWindow(MyViewHolder myViewHolder) {
        try {
            // If the holder has lost its position, getAdapterPosition gives -1, getJSONObject
            // throws, and the save is skipped.
            this.items.getJSONObject(myViewHolder.getAdapterPosition()).put("replaced_value", myViewHolder.et_name.getText().toString());
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
        // The field is cleared first so a recycled holder does not keep the previous row's text,
        // because the bind methods set text only when replaced_value is non-empty. Types other
        // than text, counter and date are simply left blank.
        myViewHolder.et_name.setText("");
        try {
            JSONObject jSONObject = this.items.getJSONObject(position);
            switch (jSONObject.getString("type")) {
                case "text":
                    myViewHolder.bindText(jSONObject);
                    break;
                case "counter":
                    myViewHolder.bindCounter(jSONObject);
                    break;
                case "date":
                    myViewHolder.bindDate(jSONObject);
                    break;
            }
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every type uses the same row layout; only the bind method differs.
        return new MyViewHolder(inflateView(viewGroup, R.layout.status_item_layout_text_picker, viewGroup, false));
    }

    public static View inflateView(ViewGroup parent, int layout, ViewGroup root, boolean attachToRoot) {
        // The view is inflated against the parent so it gets layout params, but it is not
        // attached, because RecyclerView attaches rows itself.
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attachToRoot);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Tracks the dialog's step: false while the date picker shows, and true once the first OK
         * has switched to the time picker.
         */
        public boolean dateTimeShown = false;
        public TextInputEditText et_name;
        public TextInputLayout til_name;

        public MyViewHolder(View view) {
            super(view);
            this.et_name = view.findViewById(R.id.et_name);
            this.et_name.setTypeface(GeneralValues.txtface);
            this.til_name = view.findViewById(R.id.til_name);
            this.til_name.setTypeface(GeneralValues.txtface);
        }

        /**
         * Turns the field into a tap target instead of a keyboard input. Each click builds a fresh
         * dialog with a date picker, and for is_time rows a time picker shown as a second step.
         */
        public void bindDate(final JSONObject jSONObject) {
            this.et_name.setInputType(InputType.TYPE_CLASS_TEXT);
            try {
                this.til_name.setHint(jSONObject.getString("label"));
                if (!jSONObject.getString("replaced_value").isEmpty()) {
                    this.et_name.setText(jSONObject.getString("replaced_value"));
                }
                // With touch focus off, a tap runs the click listener instead of opening the
                // keyboard.
                this.et_name.setFocusableInTouchMode(false);
                this.et_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reset on every opening so each dialog starts on the date step.
                        dateTimeShown = false;
                        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_template_custom_date_picker, null);
                        final Dialog dialog = new Dialog(activity);
                        dialog.setCancelable(true);
                        dialog.setContentView(inflate);
                        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        final DatePicker datePicker = dialog.findViewById(R.id.datePicker);
                        FrameLayout layoutCloseDialog = dialog.findViewById(R.id.layout_close_dialog);
                        final TimePicker timePicker = dialog.findViewById(R.id.timePicker);
                        TextView tvCancel = dialog.findViewById(R.id.tvCancel);
                        TextView tvClear = dialog.findViewById(R.id.tvClear);
                        TextView tvOk = dialog.findViewById(R.id.tvOk);
                        dialog.show();
                        try {
                            // A stored date of 0 means nothing is chosen yet or it was cleared, so
                            // the picker keeps its default. The stored month is the picker's
                            // zero-based index, for example 2 for March.
                            if (jSONObject.getInt("date") != 0) {
                                datePicker.updateDate(jSONObject.getInt("year"), jSONObject.getInt("month"), jSONObject.getInt("date"));
                            }
                            // The time is restored only for is_time rows whose stored minutes are
                            // above 0.
                            if (jSONObject.getBoolean("is_time") && jSONObject.getInt("minutes") > 0) {
                                int hour = jSONObject.getInt("hour");
                                int minutes = jSONObject.getInt("minutes");
                                timePicker.setHour(hour);
                                timePicker.setMinute(minutes);
                            }
                        } catch (JSONException e) {
                            Log.getStackTraceString(e);
                        }
                        Log.e("JSONObject Sam", "" + layoutCloseDialog);
                        // The outer area and Cancel both dismiss without touching the field or the
                        // stored values.
                        layoutCloseDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        tvClear.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Clear empties the field and zeroes date, month and year, so the
                                // next opening falls back to the picker's default date. Hour and
                                // minutes are left as they were.
                                et_name.setText("");
                                dialog.dismiss();
                                try {
                                    items.getJSONObject(getAdapterPosition()).put("date", 0);
                                    items.getJSONObject(getAdapterPosition()).put("month", 0);
                                    items.getJSONObject(getAdapterPosition()).put("year", 0);
                                } catch (JSONException e) {
                                    Log.getStackTraceString(e);
                                }
                            }
                        });
                        tvOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // For is_time rows the first OK only swaps the date picker for
                                    // the time picker. The second OK, with dateTimeShown true,
                                    // falls through and saves both.
                                    if (!dateTimeShown && jSONObject.getBoolean("is_time")) {
                                        dateTimeShown = true;
                                        datePicker.setVisibility(View.GONE);
                                        timePicker.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    // The Calendar starts from the current instant, so seconds and
                                    // milliseconds keep their current values; these matter only if
                                    // the format pattern prints them.
                                    Calendar calendar = Calendar.getInstance();
                                    if (jSONObject.getBoolean("is_time")) {
                                        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getHour(), timePicker.getMinute());
                                    } else {
                                        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                                    }
                                    // The shown text uses the row's own SimpleDateFormat pattern
                                    // in the default locale. For example, pattern dd/MM with day 7
                                    // and month index 2 gives 07/03, since MM counts from 1 while
                                    // the stored month counts from 0. A pattern that fails to
                                    // parse throws, the catch below takes it, and the dialog stays
                                    // open.
                                    et_name.setText(new SimpleDateFormat(jSONObject.getString("format"), Locale.getDefault()).format(calendar.getTime()));
                                    // Day, month and year go into the shared array so the next
                                    // opening starts there. The text itself reaches replaced_value
                                    // only when the row detaches or when OK is pressed in the
                                    // activity.
                                    items.getJSONObject(getAdapterPosition()).put("date", datePicker.getDayOfMonth());
                                    items.getJSONObject(getAdapterPosition()).put("month", datePicker.getMonth());
                                    items.getJSONObject(getAdapterPosition()).put("year", datePicker.getYear());
                                    if (jSONObject.getBoolean("is_time")) {
                                        items.getJSONObject(getAdapterPosition()).put("hour", timePicker.getHour());
                                        items.getJSONObject(getAdapterPosition()).put("minutes", timePicker.getMinute());
                                    }
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    Log.getStackTraceString(e);
                                }
                            }
                        });
                    }
                });
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
        }

        /**
         * Only the row at position 0 asks for focus, so the cursor starts in the first field. The
         * saved value is shown lowercased, and new input passes through
         * LetterSpaceFilter.INSTANCE.
         */
        public void bindText(JSONObject jSONObject) {
            try {
                if (getAdapterPosition() == 0) {
                    this.et_name.requestFocus();
                }
                this.til_name.setHint(jSONObject.getString("label"));
                if (!jSONObject.getString("replaced_value").isEmpty()) {
                    this.et_name.setText(jSONObject.getString("replaced_value").toLowerCase());
                }
                this.et_name.setFilters(new InputFilter[]{LetterSpaceFilter.INSTANCE});
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
        }

        public void bindCounter(JSONObject jSONObject) {
            // Opens a numeric keyboard, while the value is still stored as a string in
            // replaced_value.
            this.et_name.setInputType(InputType.TYPE_CLASS_NUMBER);
            try {
                this.til_name.setHint(jSONObject.getString("label"));
                if (!jSONObject.getString("replaced_value").isEmpty()) {
                    this.et_name.setText(jSONObject.getString("replaced_value"));
                }
                if (getAdapterPosition() == 0) {
                    this.et_name.requestFocus();
                }
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
        }
    }
}

package com.valrelin.marriagevideomaker.templatevideomaker.text;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

    public TextPikerAdapter(JSONArray jSONArray, Activity activity2) {
        this.items = jSONArray;
        this.activity = activity2;
    }

    @Override
    public int getItemCount() {
        return this.items.length();
    }

    // each type of row has its own holders, so that a row never keeps another type's filter, input
    // type or date picker
    @Override
    public int getItemViewType(int i) {
        try {
            return this.items.getJSONObject(i).getString("type").hashCode();
        } catch (JSONException e) {
            return 0;
        }
    }

    // a row that leaves the screen keeps what was typed in it, for when it shows again and for OK
    @Override
    public void onViewDetachedFromWindow(MyViewHolder myViewHolder) {
        try {
            this.items.getJSONObject(myViewHolder.getAdapterPosition()).put("replaced_value", myViewHolder.et_name.getText().toString());
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
        myViewHolder.et_name.setText("");
        try {
            JSONObject jSONObject = this.items.getJSONObject(i);
            String string = jSONObject.getString("type");
            char c = 65535;
            int hashCode = string.hashCode();
            if (hashCode != 3076014) {
                if (hashCode != 3556653) {
                    if (hashCode == 957830652 && string.equals("counter")) {
                        c = 1;
                    }
                } else if (string.equals("text")) {
                    c = 0;
                }
            } else if (string.equals("date")) {
                c = 2;
            }
            if (c == 0) {
                myViewHolder.bindText(jSONObject);
            } else if (c == 1) {
                myViewHolder.bindCounter(jSONObject);
            } else if (c == 2) {
                myViewHolder.bindDate(jSONObject);
            }
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MyViewHolder(inflateView(viewGroup, R.layout.status_item_layout_text_picker, viewGroup, false));
    }

    public static View inflateView(ViewGroup viewGroup, int i, ViewGroup viewGroup2, boolean z) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(i, viewGroup2, z);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public boolean dateTimeShown = false;
        public TextInputEditText et_name;
        public TextInputLayout til_name;

        public MyViewHolder(View view) {
            super(view);
            this.et_name = (TextInputEditText) view.findViewById(R.id.et_name);
            this.et_name.setTypeface(GeneralValues.txtface);
            this.til_name = (TextInputLayout) view.findViewById(R.id.til_name);
            this.til_name.setTypeface(GeneralValues.txtface);
        }

        public void bindDate(final JSONObject jSONObject) {
            this.et_name.setInputType(1);
            try {
                this.til_name.setHint(jSONObject.getString("label"));
                if (!jSONObject.getString("replaced_value").isEmpty()) {
                    this.et_name.setText(jSONObject.getString("replaced_value"));
                }
                this.et_name.setFocusableInTouchMode(false);
                this.et_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyViewHolder.this.dateTimeShown = false;
                        View inflate = LayoutInflater.from(TextPikerAdapter.this.activity).inflate(R.layout.dialog_template_custom_date_picker, (ViewGroup) null);
                        final Dialog dialog = new Dialog(TextPikerAdapter.this.activity);
                        dialog.setCancelable(true);
                        dialog.setContentView(inflate);
                        dialog.getWindow().addFlags(128);
                        dialog.getWindow().setFlags(16777216, 16777216);
                        dialog.getWindow().setBackgroundDrawableResource(17170445);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
                        FrameLayout frameLayout = (FrameLayout) dialog.findViewById(R.id.layout_close_dialog);
                        final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timePicker);
                        TextView textView = (TextView) dialog.findViewById(R.id.tvCancel);
                        TextView textView2 = (TextView) dialog.findViewById(R.id.tvClear);
                        TextView textView3 = (TextView) dialog.findViewById(R.id.tvOk);
                        dialog.show();
                        try {
                            if (jSONObject.getInt("date") != 0) {
                                datePicker.updateDate(jSONObject.getInt("year"), jSONObject.getInt("month"), jSONObject.getInt("date"));
                            }
                            if (jSONObject.getBoolean("is_time") && jSONObject.getInt("minutes") > 0) {
                                int hour = jSONObject.getInt("hour");
                                int minutes = jSONObject.getInt("minutes");
                                timePicker.setHour(hour);
                                timePicker.setMinute(minutes);
                            }
                        } catch (JSONException e) {
                            Log.getStackTraceString(e);
                        }
                        Log.e("JSONObject Sam", "" + frameLayout);
                        frameLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        textView2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                MyViewHolder.this.et_name.setText("");
                                dialog.dismiss();
                                try {
                                    TextPikerAdapter.this.items.getJSONObject(MyViewHolder.this.getAdapterPosition()).put("date", 0);
                                    TextPikerAdapter.this.items.getJSONObject(MyViewHolder.this.getAdapterPosition()).put("month", 0);
                                    TextPikerAdapter.this.items.getJSONObject(MyViewHolder.this.getAdapterPosition()).put("year", 0);
                                } catch (JSONException e) {
                                    Log.getStackTraceString(e);
                                }
                            }
                        });
                        textView3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (!MyViewHolder.this.dateTimeShown && jSONObject.getBoolean("is_time")) {
                                        MyViewHolder.this.dateTimeShown = true;
                                        datePicker.setVisibility(8);
                                        timePicker.setVisibility(0);
                                        return;
                                    }
                                    Calendar instance = Calendar.getInstance();
                                    if (jSONObject.getBoolean("is_time")) {
                                        instance.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getHour(), timePicker.getMinute());
                                    } else {
                                        instance.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                                    }
                                    MyViewHolder.this.et_name.setText(new SimpleDateFormat(jSONObject.getString("format"), Locale.getDefault()).format(instance.getTime()));
                                    TextPikerAdapter.this.items.getJSONObject(MyViewHolder.this.getAdapterPosition()).put("date", datePicker.getDayOfMonth());
                                    TextPikerAdapter.this.items.getJSONObject(MyViewHolder.this.getAdapterPosition()).put("month", datePicker.getMonth());
                                    TextPikerAdapter.this.items.getJSONObject(MyViewHolder.this.getAdapterPosition()).put("year", datePicker.getYear());
                                    if (jSONObject.getBoolean("is_time")) {
                                        TextPikerAdapter.this.items.getJSONObject(MyViewHolder.this.getAdapterPosition()).put("hour", timePicker.getHour());
                                        TextPikerAdapter.this.items.getJSONObject(MyViewHolder.this.getAdapterPosition()).put("minutes", timePicker.getMinute());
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
            this.et_name.setInputType(2);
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

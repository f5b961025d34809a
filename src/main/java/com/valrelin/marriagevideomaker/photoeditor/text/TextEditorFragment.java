/*
 * Lets the user type or edit a caption for the photo editor, pick its font and a color from a
 * fixed palette, and optionally put that color behind the text as a rounded background.
 * onCreateView wires the views, copies state from PhotoEditorActivity when the isEditNot argument
 * is true, and installs a keyboard listener whose callback drives isKeyboardVisible. The fields
 * textColor, backgroundColor, hasBackground, selectedColorIndex and typeface are changed by the
 * tab buttons, the background toggle and the two inner adapters. They become a sticker only when
 * the next button is pressed, which either updates PhotoEditorActivity.currentTextSticker or adds
 * a new TextStickerView to the activity's llTop layout.
 */
package com.valrelin.marriagevideomaker.photoeditor.text;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.photoeditor.PhotoEditorActivity;
import com.valrelin.marriagevideomaker.templatevideomaker.text.TextPikerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextEditorFragment extends Fragment implements View.OnClickListener {
    public RecyclerView rvAssestText, rvnormaltbgText;
    public TextAdapter text_adapter;
    public ColorAdapter color_adapter;
    public ArrayList<FontModel> font_list;
    public EditText etForText;
    public RelativeLayout rlFont;
    public ImageView
            ivFont, ivTypeTextHere;
    /**
     * Set only by setKeyboardVisible from the keyboard listener; the buttons read it to decide
     * whether hideKeyboard or showKeyboard is needed.
     */
    public boolean isKeyboardVisible = false;
    /**
     * A value of 0 is treated as no color chosen: the next button then falls back to white for a
     * new sticker.
     */
    public int textColor = 0;
    /**
     * 0 means no background; when hasBackground is on, this holds the palette color drawn behind
     * the text.
     */
    public int backgroundColor = 0;
    public ImageView txt_backgroundCheck;
    /**
     * True when the fragment was opened to change the existing
     * PhotoEditorActivity.currentTextSticker rather than create a new one.
     */
    public boolean isEditMode = false;
    /**
     * Stays null until a font is picked or edit mode copies one, and null leaves the sticker's
     * current typeface untouched.
     */
    public Typeface typeface = null;
    public String pendingText;
    /**
     * When true, the chosen palette color fills the background and the text is forced to black or
     * white by selectedColorIndex.
     */
    public boolean hasBackground = false;
    /**
     * Index into the color palette built in onCreateView; index 0 is white, which is why black
     * text is used on it.
     */
    public int selectedColorIndex = 0;


    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_text_editor, container, false);
        // Clearing the fullscreen flag lets the window resize for the soft keyboard, which the
        // keyboard detector below depends on.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        etForText = view.findViewById(R.id.etForText);
        rlFont = view.findViewById(R.id.rlFont);
        rvAssestText = view.findViewById(R.id.rvAssestText);
        ivTypeTextHere = view.findViewById(R.id.ivTypeTextHere);
        ivFont = view.findViewById(R.id.ivFont);
        rvnormaltbgText = view.findViewById(R.id.rvnormaltbgText);
        txt_backgroundCheck = view.findViewById(R.id.txt_backgroundCheck);
        // Arguments must be set by the caller, otherwise this line throws; a missing flag counts
        // as creating a new caption.
        isEditMode = getArguments().getBoolean("isEditNot", false);
        view.findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        view.findViewById(R.id.top_bar_next_button).setOnClickListener(this);
        txt_backgroundCheck.setOnClickListener(this);
        ivTypeTextHere.setOnClickListener(this);
        ivFont.setOnClickListener(this);
        rvAssestText.setLayoutManager(new GridLayoutManager(getActivity(), 3, RecyclerView.VERTICAL, false));
        rvnormaltbgText.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        // White is the default for a new caption and is replaced below in edit mode.
        textColor = Color.WHITE;
        if (isEditMode) {
            textColor = ((PhotoEditorActivity) getActivity()).editingTextColor;
            typeface = ((PhotoEditorActivity) getActivity()).editorTypeface;
            backgroundColor = ((PhotoEditorActivity) getActivity()).editingBackgroundColor;
            // A nonzero saved background means the edited sticker had one, so the toggle starts on
            // with its selected icon.
            if (backgroundColor != 0) {
                hasBackground = true;
                txt_backgroundCheck.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_ts));
            }
            etForText.setText(((PhotoEditorActivity) getActivity()).editingText);
            etForText.setTextColor(textColor);
            // Applied even when the color is 0, so the rounded drawable is always installed,
            // transparent when there is no background.
            applyBackgroundColor(backgroundColor);
            if (typeface != null) {
                etForText.setTypeface(typeface);
            }
        }
        // The adapter is kept across view re-creation, so the palette and its selected index are
        // only built the first time.
        if (color_adapter == null) {
            // In edit mode the highlighted swatch must match whichever color the palette controls,
            // the background if on, otherwise the text.
            int colorRef = hasBackground ? backgroundColor : textColor;
            // palette shown in the color picker
            ArrayList<Integer> colors = new ArrayList<>();
            colors.add(Color.parseColor("#FFFFFF"));
            colors.add(Color.parseColor("#5D5D5D"));
            colors.add(Color.parseColor("#000000"));
            colors.add(Color.parseColor("#007CF9"));
            colors.add(Color.parseColor("#00C04E"));
            colors.add(Color.parseColor("#ffC939"));
            colors.add(Color.parseColor("#ff7527"));
            colors.add(Color.parseColor("#EC1A25"));
            colors.add(Color.parseColor("#FF127A"));
            colors.add(Color.parseColor("#C800F6"));
            colors.add(Color.parseColor("#DDACFA"));
            colors.add(Color.parseColor("#FF8BC1"));
            colors.add(Color.parseColor("#FF9499"));
            colors.add(Color.parseColor("#FFC08F"));
            colors.add(Color.parseColor("#FFDE6F"));
            colors.add(Color.parseColor("#5AFFC1"));
            colors.add(Color.parseColor("#8EC9FC"));
            colors.add(Color.parseColor("#00458A"));
            colors.add(Color.parseColor("#006333"));
            colors.add(Color.parseColor("#614D12"));
            colors.add(Color.parseColor("#823A0F"));
            colors.add(Color.parseColor("#690509"));
            colors.add(Color.parseColor("#6D0230"));
            // Linear search for the saved color; a color not in the palette leaves
            // selectedColorIndex at its old value, 0 on first build. For example a saved blue
            // #007CF9 gives index 3.
            if (isEditMode) {
                for (int i = 0; i < colors.size(); i++) {
                    // The Integer is unboxed because colorRef is an int, so this compares color
                    // values, not object identity.
                    if (colors.get(i) == colorRef) {
                        selectedColorIndex = i;
                        break;
                    }
                }
            }
            color_adapter = new ColorAdapter(colors);
        }
        rvnormaltbgText.setAdapter(color_adapter);
        // listen for soft keyboard visibility changes
        FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new NullPointerException("Parameter:activity must not be null");
        }
        // With adjust-nothing the window never resizes on keyboard open, so a layout-based
        // detector could not see the keyboard; the fragment refuses to start instead.
        if ((activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) {
            throw new IllegalArgumentException("Parameter:activity window SoftInputMethod is SOFT_INPUT_ADJUST_NOTHING. In this case window will not be resized");
        }
        // The first child of the content frame is the activity's own root layout, whose global
        // layout changes are watched.
        View contentRoot = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The detector reports open or closed through the lambda, which only updates the font
        // panel and isKeyboardVisible.
        KeyboardVisibilityDetector layoutListener = new KeyboardVisibilityDetector(
                contentRoot, (boolean isOpen) -> setKeyboardVisible(isOpen)
        );
        contentRoot.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // The listener and its activity are handed to a lifecycle callback registered on the
        // application, tied to this activity.
        activity.getApplication().registerActivityLifecycleCallbacks(
                new UnregistrarLifecycleCallback(activity, new SimpleUnregistrar(activity, layoutListener)));
        // Gives the text field a click handler that does nothing, so taps only place the cursor.
        etForText.setOnClickListener(new EmptyClickListener());
        // Opens the keyboard on entry so the user can type at once.
        showKeyboard();
        return view;
    }

    /**
     * Uses the rounded_edittext resource, which must be a shape drawable because of the cast
     * below.
     */
    public final void applyBackgroundColor(int backgroundColor) {
        etForText.setBackground(getResources().getDrawable(R.drawable.rounded_edittext));
        // mutate gives this field its own drawable state, so recoloring does not change other
        // views that load the same resource.
        GradientDrawable drawable = (GradientDrawable) etForText.getBackground().mutate();
        drawable.setColor(backgroundColor);
        drawable.invalidateSelf();
    }

    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Falls back to a new unattached view when nothing has focus so the call still has a view
        // to take a token from.
        View view = getActivity().getCurrentFocus();
        if (view == null) {
            view = new View(getActivity());
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    public void setKeyboardVisible(boolean isOpen) {
        // Opening the keyboard hides the font panel; closing it does not bring the panel back.
        if (isOpen)
            rlFont.setVisibility(View.GONE);
        this.isKeyboardVisible = isOpen;
    }

    /**
     * Does nothing on click; used only to replace the text field's default click handling.
     */
    public class EmptyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back_button: {
                if (isKeyboardVisible) {
                    hideKeyboard();
                }
                // popBackStack is queued rather than run at once, so the code after it in the next
                // case still sees an attached activity.
                closeFragment();
            }
            break;
            case R.id.top_bar_next_button: {
                if (isKeyboardVisible) {
                    hideKeyboard();
                }
                closeFragment();
                // Without a background, backgroundColor is forced to 0 so the sticker gets none.
                // With one, text contrast follows the swatch: index 0 (white) gives black text,
                // any other index, e.g. 5, gives white.
                if (!hasBackground) {
                    backgroundColor = 0;
                } else {
                    if (selectedColorIndex != 0) {
                        textColor = Color.WHITE;
                    } else {
                        textColor = Color.BLACK;
                    }
                }
                PhotoEditorActivity activity = (PhotoEditorActivity) getActivity();
                String text = etForText.getText().toString();
                if (isEditMode) {
                    // Edit mode writes into the sticker held in a static field of
                    // PhotoEditorActivity, and does nothing if that field is null.
                    TextStickerView sticker = PhotoEditorActivity.currentTextSticker;
                    if (sticker != null) {
                        sticker.setTextColor(textColor);
                        if (typeface != null) {
                            sticker.setTypefaceN(typeface);
                        }
                        // Always set in edit mode, so 0 removes a background that the sticker had
                        // before.
                        sticker.setBackTextColor(backgroundColor);
                        if (textColor != 0) {
                            sticker.setText(text);
                        }
                    }
                } else {
                    // A new sticker gets only the properties that were actually chosen, and white
                    // text when textColor is 0.
                    TextStickerView sticker = new TextStickerView(activity);
                    sticker.setText(text);
                    if (typeface != null) {
                        sticker.setTypefaceN(typeface);
                    }
                    if (backgroundColor != 0) {
                        sticker.setBackTextColor(backgroundColor);
                    }
                    if (textColor != 0) {
                        sticker.setTextColor(textColor);
                    } else {
                        sticker.setTextColor(Color.WHITE);
                    }
                    activity.prepareNewSticker();
                    // The sticker is its own touch listener, handling its own dragging on the
                    // photo.
                    sticker.setOnTouchListener(sticker);
                    activity.llTop.addView(sticker);
                    // Remembered statically so a later edit of this caption can find the sticker.
                    PhotoEditorActivity.currentTextSticker = sticker;
                }

            }
            break;
            case R.id.ivFont: {
                highlightTab(ivFont);
                rlFont.setVisibility(View.VISIBLE);
                // Font file names come from the fontcategory string array; each becomes a
                // FontModel holding that file name.
                List<String> list_fonts = Arrays.asList(getResources().getStringArray(R.array.fontcategory));
                font_list = new ArrayList<>();
                int i = 0;
                while (i < list_fonts.size()) {
                    FontModel modal = new FontModel();
                    modal.setFfile(list_fonts.get(i));
                    font_list.add(modal);
                    i++;
                }
                // The adapter is created only once, on the first click with a nonempty array;
                // total_font equals the list size, so each row uses the asset branch.
                if (list_fonts.size() > 0 && text_adapter == null) {
                    text_adapter = new TextAdapter(this, font_list, list_fonts.size());
                    rvAssestText.setAdapter(text_adapter);
                }
                if (isKeyboardVisible) {
                    hideKeyboard();
                }
            }
            break;
            case R.id.ivTypeTextHere: {
                highlightTab(ivTypeTextHere);
                // The button toggles the keyboard, and showing it also hides the font panel.
                if (isKeyboardVisible) {
                    hideKeyboard();
                } else showKeyboard();
                rlFont.setVisibility(View.GONE);
            }
            break;

            case R.id.txt_backgroundCheck: {
                // Turning the background off moves its color onto the text, so a blue background
                // becomes blue text on a transparent field.
                if (hasBackground) {
                    if (backgroundColor != 0) {
                        textColor = backgroundColor;
                    }
                    backgroundColor = 0;
                    applyBackgroundColor(backgroundColor);
                    etForText.setTextColor(textColor);
                    hasBackground = false;
                    txt_backgroundCheck.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_tu));
                } else {
                    hasBackground = true;
                    // Turning it on reuses the current text color as the background and switches
                    // the text to black or white by the selected swatch.
                    applyTextColor(textColor, selectedColorIndex);
                    txt_backgroundCheck.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_ts));
                }
            }
            break;

        }
    }

    public final void closeFragment() {
        ((PhotoEditorActivity) getActivity()).getSupportFragmentManager().popBackStack();
    }

    public final void highlightTab(ImageView ivForegrd) {
        // Both tabs are tinted with the primary color first, so only the chosen one ends up with
        // the accent tint.
        ivFont.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        ivTypeTextHere.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        ivForegrd.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Lists fonts as rows that each show the word Fonts in that font; a tap sets the fragment's
     * typeface and moves the highlight.
     */
    public class TextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<FontModel> list_font;
        /**
         * Positions below this count are asset fonts loaded from the fonts folder; positions at or
         * above it use a file path on storage.
         */
        public int total_font;
        /**
         * Row drawn in the accent color; starts at 0, so the first font looks selected before any
         * tap.
         */
        public int selectedPosition = 0;
        public TextEditorFragment fragment;

        public TextAdapter(TextEditorFragment fragment, List<FontModel> list_font, int total_font) {
            this.fragment = fragment;
            this.list_font = list_font;
            this.total_font = total_font;
        }

        @Override
        public int getItemCount() {
            return list_font.size();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(TextPikerAdapter.inflateView(parent, R.layout.item_text, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ViewHolder h = (ViewHolder) holder;
            if (total_font > position) {
                h.tvOffline.setVisibility(View.VISIBLE);
                h.tvOffline.setText("Fonts");

                // A missing or unreadable asset only logs the error and leaves the row in its
                // default face.
                try {
                    AssetManager am = fragment.requireActivity().getAssets();
                    Typeface typeface = Typeface.createFromAsset(am, "fonts/" + list_font.get(position).getFfile());
                    h.tvOffline.setTypeface(typeface);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Storage fonts show their name with underscores turned into spaces and
                // fixed-length parts cut from both ends.
                String name = list_font.get(position).getName();
                name = name.replace("_", " ");
                name = name.substring(13, name.length() - 4);
                h.tvOffline.setText(name);
                File f = new File(list_font.get(position).getFilePath());
                if (!f.exists()) {
                    Typeface tf = Typeface.createFromFile(list_font.get(position).getFilePath());
                    h.tvOffline.setTypeface(tf);
                }
            }
            if (selectedPosition == position) {
                h.tvOffline.setTextColor(requireActivity().getResources().getColor(R.color.colorAccent));
            } else {
                h.tvOffline.setTextColor(requireActivity().getResources().getColor(R.color.colorAccent1));
            }

            // The position captured at bind time is used, which is correct here because the whole
            // list is rebound after every tap.
            h.tvOffline.setOnClickListener(v -> {
                if (total_font > position) {
                    try {
                        selectedPosition = position;
                        // typeface here is the fragment's field, since the adapter is an inner
                        // class with no field of that name.
                        typeface = Typeface.createFromAsset(fragment.getActivity().getAssets(), "fonts/" + list_font.get(position).getFfile());
                        fragment.setFontTypeface(typeface);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    File file = new File(list_font.get(position).getFilePath());
                    // A storage font is selected only if its file exists; otherwise the tap
                    // changes nothing but still rebinds the list.
                    if (file.exists()) {
                        selectedPosition = position;
                        typeface = Typeface.createFromFile(list_font.get(position).getFilePath());
                        fragment.setFontTypeface(typeface);
                    }
                }
                // Rebinding every row moves the accent color to the new selection.
                notifyDataSetChanged();
            });

        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tvOffline;


            public ViewHolder(View view) {
                super(view);
                tvOffline = view.findViewById(R.id.tvOffline);
            }
        }
    }

    /**
     * Stores the typeface for the next button and previews it right away in the text field.
     */
    public void setFontTypeface(Typeface typeface) {
        this.typeface = typeface;
        etForText.setTypeface(typeface);
    }

    /**
     * Used when a background is on: the swatch becomes both background and textColor, while the
     * field shows black on swatch 0 and white on any other.
     */
    public final void applyTextColor(int selectedColor, int index) {
        backgroundColor = selectedColor;
        textColor = selectedColor;
        if (index != 0) {
            etForText.setTextColor(Color.WHITE);
        } else {
            etForText.setTextColor(Color.BLACK);
        }
        applyBackgroundColor(backgroundColor);
    }


    /**
     * Shows the palette as colored circles with a ring on selectedColorIndex; a tap recolors the
     * background or the text depending on hasBackground.
     */
    public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<Integer> colors;

        public ColorAdapter(ArrayList<Integer> colors) {
            this.colors = colors;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(TextPikerAdapter.inflateView(parent, R.layout.item_color, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            final ViewHolder h = (ViewHolder) holder;
            if (selectedColorIndex == position) {
                h.imageViewSelected.setImageResource(R.drawable.selected_cricleborder);
                h.imageViewSelected.setVisibility(View.VISIBLE);
            } else {
                h.imageViewSelected.setVisibility(View.INVISIBLE);
            }
            // Each swatch is a fresh oval drawable sized from the threefive dimension and filled
            // with its palette color.
            ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
            drawable.setIntrinsicWidth((int) getActivity().getResources().getDimension(R.dimen.threefive));
            drawable.setIntrinsicHeight((int) getActivity().getResources().getDimension(R.dimen.threefive));
            drawable.getPaint().setColor(colors.get(position));
            h.imageView.setImageDrawable(drawable);
            h.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // With a background on, the tapped color fills the background and the text
                        // contrast is chosen from the tapped index.
                        if (hasBackground) {
                            selectedColorIndex = h.getAdapterPosition();
                            applyTextColor(colors.get(position), h.getAdapterPosition());
                        } else {
                            // Without a background, only the text color changes and the index is
                            // kept so the ring and a later background toggle use it.
                            selectedColorIndex = h.getAdapterPosition();
                            textColor = colors.get(position);
                            etForText.setTextColor(textColor);
                        }
                        // Rebinding all rows moves the selection ring to the tapped swatch.
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        }

        @Override
        public int getItemCount() {
            return colors.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView, imageViewSelected;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView);
                imageViewSelected = itemView.findViewById(R.id.imageViewSelected);
            }
        }
    }

    /**
     * toggleSoftInput flips the keyboard state, so the type-text tab calls this only when
     * isKeyboardVisible is false; focus is taken first so typing goes to the text field.
     */
    public final void showKeyboard() {
        etForText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}

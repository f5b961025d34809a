/*
 * Shows the messages of one category in a vertical list with a banner ad. The messages arrive from
 * CategoryActivity as a serializable ArrayList under the "message" extra. Each row lets the user
 * share the text through a plain-text ACTION_SEND intent or copy it to the clipboard. The screen
 * reuses CategoryActivity's layout, so it finds the same list view and back button ids.
 */
package com.valrelin.marriagevideomaker.message;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrelin.marriagevideomaker.AppOpenManager;
import com.valrelin.marriagevideomaker.GeneralValues;
import com.valrelin.marriagevideomaker.R;

import java.util.ArrayList;

public class MessageActivity extends AppCompatActivity implements View.OnClickListener {

    public RecyclerView rvmessage;
    ArrayList<MessageModel> arrayList;
    public LinearLayout progressbar;
    Bundle bundl;
    public LinearLayout no_internet_fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_activity_category);
        bundl = getIntent().getExtras();
        // The cast is unchecked, and a missing or null extra leaves arrayList null.
        if (bundl != null) {
            arrayList = (ArrayList<MessageModel>) getIntent().getSerializableExtra("message");
        }
        findViewById(R.id.top_bar_back_button).setOnClickListener(this);

        rvmessage = findViewById(R.id.rvmessage);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL
                , false);
        rvmessage.setLayoutManager(layoutManager);
        // With a null or empty list no adapter is attached, so the screen shows an empty list and
        // getItemCount is never reached.
        if (arrayList != null && arrayList.size() >= 1) {
            MessageAdapter adapter = new MessageAdapter(arrayList, this);
            rvmessage.setAdapter(adapter);
        }

        FrameLayout adContainerView = findViewById(R.id.ll_banner_adview);
        // Posting defers loadBanner until after onCreate returns, when the container has been
        // attached to the window.
        adContainerView.post(
                new Runnable() {
                    @Override
                    public void run() {
                        GeneralValues.loadBanner(MessageActivity.this, adContainerView);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_back_button:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public Context mContext;
        public ArrayList<MessageModel> message_list;

        public MessageAdapter(ArrayList<MessageModel> message_list, Context mContext) {
            this.message_list = message_list;
            this.mContext = mContext;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(inflateItem(parent, R.layout.message_item_sms, parent, false));
        }

        public View inflateItem(ViewGroup parent, int layoutId, ViewGroup viewGroup, boolean attachToRoot) {
            return LayoutInflater.from(parent.getContext()).inflate(layoutId, viewGroup, attachToRoot);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            ViewHolder itemHolder = (ViewHolder) holder;
            itemHolder.txt_sms.setText(message_list.get(position).getMessage());

            itemHolder.txt_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the shared app-open-ad state in AppOpenManager before the share
                    // target is launched.
                    AppOpenManager.isShowingAd = false;
                    AppOpenManager.appOpenAd = null;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, message_list.get(position).getMessage());
                    intent.setType("text/plain");
                    startActivity(intent);
                }
            });

            itemHolder.txt_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Puts the message text on the system clipboard through the adapter's stored
                    // context, then confirms with a short toast.
                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(message_list.get(position).getMessage());
                    Toast.makeText(mContext, "TEXT Copied", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return message_list.size();
        }

        /**
         * txt_share and txt_copy are image views that act as the share and copy controls; txt_sms
         * holds the message text.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView txt_sms;
            public ImageView txt_share;
            public ImageView txt_copy;

            public ViewHolder(View itemView) {
                super(itemView);
                txt_sms = itemView.findViewById(R.id.txt_sms);
                txt_share = itemView.findViewById(R.id.txt_share);
                txt_copy = itemView.findViewById(R.id.txt_copy);
            }
        }
    }
}

/*
 * Loads the whole "Message" node from Firebase Realtime Database once and splits it into a list of
 * categories and a map of message lists keyed by top-level child name. It then shows the
 * categories in a vertical list. onCreate wires the back and retry controls and calls
 * loadMessages, whose listener builds HomeMessageModel entries and hands them to showCategories,
 * which fills cat_list and cat_message_list before creating CategoryAdapter. Tapping a row runs an
 * interstitial ad flow; once the ad is closed it opens MessageActivity with the list whose key
 * equals the category's name, so category names and sibling keys must match.
 */
package com.valrelin.marriagevideomaker.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valrelin.marriagevideomaker.GeneralValues;
import com.valrelin.marriagevideomaker.InterstitialUtils;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.templatevideomaker.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryActivity extends AppCompatActivity implements View.OnClickListener {

    public RecyclerView rvcatmessage;
    /**
     * Set from the "Category" child in showCategories, and stays null if no such child arrives.
     */
    public ArrayList<CategoryMessage> cat_list = null;
    /**
     * Keys are every top-level child name other than "Category"; each value is that child's
     * messages in snapshot order.
     */
    public HashMap<String, ArrayList<MessageModel>> cat_message_list;
    public LinearLayout progressbar;
    public LinearLayout no_internet_fragment;
    public LinearLayout mBannerAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_activity_category);

        findViewById(R.id.top_bar_back_button).setOnClickListener(this);

        rvcatmessage = findViewById(R.id.rvmessage);
        progressbar = findViewById(R.id.progressbar);
        no_internet_fragment = findViewById(R.id.no_internet_fragment);
        TextView taptoretry = findViewById(R.id.taptoretry);
        taptoretry.setOnClickListener(this);
        loadMessages();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_back_button:
                onBackPressed();
                break;

            case R.id.taptoretry:
                // Retry re-queries only when a connection is reported; otherwise it just shows a
                // toast and leaves the no-internet view showing.
                if (Util.isOnline(this))
                    loadMessages();
                else
                    Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Offline, this shows the no-internet view and makes no query. Online, it hides that view,
     * shows the progress bar and attaches a single-value listener, so the data is read once and
     * later database changes do not refresh the list.
     */
    public final void loadMessages() {
        if (Util.isOnline(this)) {
            no_internet_fragment.setVisibility(View.INVISIBLE);
            progressbar.setVisibility(View.VISIBLE);
            FirebaseDatabase.getInstance().getReference("Message")
                    .getRef().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshotAll) {
                    no_internet_fragment.setVisibility(View.INVISIBLE);
                    progressbar.setVisibility(View.VISIBLE);
                    ArrayList<HomeMessageModel> homeModels = new ArrayList<>();
                    for (DataSnapshot snapshot : snapshotAll.getChildren()) {
                        HomeMessageModel model = new HomeMessageModel();
                        model.setName(snapshot.getKey());
                        // The child keyed exactly "Category" holds category objects, and every
                        // other child is read as a named list of messages. For example, children
                        // Category, Love and Wishes give one category list and two message lists.
                        if (model.getName().equals("Category")) {
                            ArrayList<CategoryMessage> categories = new ArrayList<>();
                            for (DataSnapshot s : snapshot.getChildren()) {
                                categories.add(s.getValue(CategoryMessage.class));
                            }
                            model.setCategoryMessage(categories);
                        } else {
                            ArrayList<MessageModel> messages = new ArrayList<>();
                            for (DataSnapshot s : snapshot.getChildren()) {
                                messages.add(s.getValue(MessageModel.class));
                            }
                            model.setMessageModels(messages);
                        }
                        homeModels.add(model);
                    }
                    // With no children under "Message", showCategories is not called and the
                    // progress bar stays visible.
                    if (homeModels.size() >= 1)
                        showCategories(homeModels);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    progressbar.setVisibility(View.INVISIBLE);
                    no_internet_fragment.setVisibility(View.VISIBLE);
                }
            });
        } else {
            progressbar.setVisibility(View.INVISIBLE);
            no_internet_fragment.setVisibility(View.VISIBLE);
        }
    }

    public final void showCategories(ArrayList<HomeMessageModel> homeModelArrayList) {
        // Rebuilt on every call, so a retry replaces earlier results rather than merging with
        // them.
        cat_message_list = new HashMap<>();
        for (int i = 0; i < homeModelArrayList.size(); i++) {
            if (homeModelArrayList.get(i).getName().equals("Category")) {
                cat_list = homeModelArrayList.get(i).getCategoryMessage();
            } else {
                cat_message_list.put(homeModelArrayList.get(i).getName(),
                        homeModelArrayList.get(i).getMessageModels());
            }

        }
        progressbar.setVisibility(View.INVISIBLE);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL
                , false);
        rvcatmessage.setLayoutManager(layoutManager);
        // loadMessages calls this only after checking that the list is non-empty, so this check
        // repeats that guard.
        if (homeModelArrayList.size() >= 1) {
            CategoryAdapter adapter = new CategoryAdapter(cat_list, cat_message_list);
            rvcatmessage.setAdapter(adapter);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Rows come only from the category list; message_cat_list is read only when a row is tapped,
     * to find the messages to pass on.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<CategoryMessage> cat_list;
        public HashMap<String, ArrayList<MessageModel>> message_cat_list;

        public CategoryAdapter(ArrayList<CategoryMessage> cat_list, HashMap<String, ArrayList<MessageModel>> message_cat_list) {
            this.cat_list = cat_list;
            this.message_cat_list = message_cat_list;
        }

        @Override
        public int getItemCount() {
            return cat_list.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ViewHolder itemHolder = (ViewHolder) holder;
            final CategoryMessage category = cat_list.get(position);
            itemHolder.txt_title.setText(category.getName());
            itemHolder.llonclick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navigation happens only in onAdClosed. The other callbacks only manage the
                    // shared loading dialog: it is shown when the ad has loaded and dismissed when
                    // the ad shows or fails.
                    InterstitialUtils.InterstitialKey().Installation(CategoryActivity.this, new InterstitialUtils.AdsCallback() {
                        @Override
                        public void onAdFailed() {
                            GeneralValues.DismissDialog();
                        }

                        @Override
                        public void onAdLoaded() {
                            GeneralValues.ShowDialog(CategoryActivity.this);
                        }

                        @Override
                        public void onAdShow() {
                            GeneralValues.DismissDialog();
                        }

                        @Override
                        public void onAdClosed() {
                            GeneralValues.DismissDialog();
                            Intent intent = new Intent(CategoryActivity.this, MessageActivity.class);
                            // The lookup is by category name. A name with no matching top-level
                            // key puts a null extra, and MessageActivity then attaches no adapter.
                            intent.putExtra("message", message_cat_list.get(category.getName()));
                            startActivity(intent);
                        }
                    }, true, false);
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(inflateItem(parent, R.layout.message_item_category, parent, false));
        }

        public View inflateItem(ViewGroup parent, int layoutId, ViewGroup viewGroup, boolean attachToRoot) {
            return LayoutInflater.from(parent.getContext()).inflate(layoutId, viewGroup, attachToRoot);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final TextView txt_title;
            public final LinearLayout llonclick;

            public ViewHolder(View itemView) {
                super(itemView);
                // The category title is bound into the view with id txt_sms, and llonclick is the
                // tappable area for the whole row.
                txt_title = itemView.findViewById(R.id.txt_sms);
                llonclick = itemView.findViewById(R.id.llonclick);
            }
        }
    }
}

/*
 * Shows all advertisements in a paged RecyclerView whose last row can be a loading footer.
 * addLoadingFooter appends a blank AllAdvertisesModel and sets isLoadingAdded; while that flag is
 * set, getItemViewType treats the last row as LOADING, and removeLoadingFooter deletes that row
 * only if its record id is null. New pages come in through addAll, which calls add once per entry
 * so each insertion is notified. When a page fails, showRetry turns the footer into an error
 * message with retry views; tapping them restores the spinner and asks the
 * PaginationAdapterCallback to load again. Each ad row swaps "null" or empty fields for a fallback
 * string and opens AdvertiseDetailsActivity with the ad's record id.
 */
package com.renrera.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renrera.app.R;
import com.renrera.app.activities.data.AdvertiseDetailsActivity;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.helpers.Fonts;
import com.renrera.app.models.AllAdvertisesModel;
import com.renrera.app.pagination.PaginationAdapterCallback;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class AllAdsPaginationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes that getItemViewType returns and onCreateViewHolder switches on.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;
    private Context context;
    /**
     * True from addLoadingFooter until removeLoadingFooter or clear; it is the only thing that
     * marks the last row as the footer.
     */
    private boolean isLoadingAdded = false;
    /**
     * Chooses what the footer shows when bound: the error layout when true, the progress bar when
     * false.
     */
    private boolean retryPageLoad = false;
    private PaginationAdapterCallback mCallback;
    private List<AllAdvertisesModel> allAdvertisesModels;
    private List<AllAdvertisesModel> allFilteredAdvertisesModels;
    /**
     * Holds the last non-null message given to showRetry; a later call with null keeps the old
     * text.
     */
    private String errorMsg;

    /**
     * Starts with an empty list, so the adapter shows zero rows until add or addAll is called.
     */
    public AllAdsPaginationAdapter(Activity context, PaginationAdapterCallback mCallback) {
        this.context = context;
        this.mCallback = mCallback;
        allAdvertisesModels = new ArrayList<>();
    }

    public List<AllAdvertisesModel> getAllAdvertisesModels() {
        return allAdvertisesModels;
    }

    /**
     * Swaps the list reference without calling notify, so RecyclerView only sees the new list
     * after a later notify.
     */
    public void setAllAdvertisesModels(List<AllAdvertisesModel> allAdvertisesModels) {
        this.allAdvertisesModels = allAdvertisesModels;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ITEM:
                viewHolder = getViewHolder(parent, inflater);
                break;
            case LOADING:
                View v2 = inflater.inflate(R.layout.item_loading, parent, false);
                viewHolder = new LoadingVH(v2);
                break;
        }
        return viewHolder;
    }

    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        RecyclerView.ViewHolder viewHolder;
        View v1 = inflater.inflate(R.layout.ads_item, parent, false);
        viewHolder = new MovieVH(v1);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The model is read before the type switch, so the footer row also reads its blank
        // placeholder model.
        final AllAdvertisesModel allAdvertisesModel = allAdvertisesModels.get(position);
        switch (getItemViewType(position)) {
            case ITEM:
                if (context != null) {
                    final MovieVH movieVH = (MovieVH) holder;
                    if (allAdvertisesModel.getAdTitle() != null)
                        movieVH.adTitle.setText(allAdvertisesModel.getAdTitle());
                    // The literal text "null" is treated like an empty value and shown as the
                    // textUnknown string.
                    if (allAdvertisesModel.getAdDescription().equals("null") || allAdvertisesModel.getAdDescription().isEmpty())
                        movieVH.adDescription.setText(context.getString(R.string.textUnknown));
                    else
                        movieVH.adDescription.setText(allAdvertisesModel.getAdDescription());

                    if (allAdvertisesModel.getModifyOn().equals("null") || allAdvertisesModel.getModifyOn().isEmpty())
                        movieVH.adDate.setText(context.getString(R.string.textUnknown));
                    else movieVH.adDate.setText(allAdvertisesModel.getModifyOn());

                    // A price such as "1500" is shown as "1500", a space, then the textSR string.
                    if (allAdvertisesModel.getAdPrice().equals("null") || allAdvertisesModel.getAdPrice().isEmpty())
                        movieVH.adPrice.setText(context.getString(R.string.textUnknown));
                    else
                        movieVH.adPrice.setText(allAdvertisesModel.getAdPrice() + " " + context.getString(R.string.textSR));

                    // For city, and for seller name below, the text "0" also counts as unknown,
                    // along with "null" and empty.
                    if ((!allAdvertisesModel.getCity().equals("0") && !allAdvertisesModel.getCity().equals("null"))&&
                            !allAdvertisesModel.getCity().isEmpty())
                        movieVH.adCity.setText(allAdvertisesModel.getCity());
                    else
                        movieVH.adCity.setText(context.getString(R.string.textUnknown));

                    if ((!allAdvertisesModel.getSellerName().equals("0") && !allAdvertisesModel.getSellerName().equals("null"))&&
                            !allAdvertisesModel.getSellerName().isEmpty())
                        movieVH.adSellerName.setText(allAdvertisesModel.getSellerName());
                    else
                        movieVH.adSellerName.setText(context.getString(R.string.textUnknown));

                    // Padding is set on every bind because rows are recycled. An image path of "0"
                    // gets 8 and other paths get 4; a null path gets 8 and loads the local logo
                    // instead of a URL.
                    if (allAdvertisesModel.getImg() != null) {
                        if (allAdvertisesModel.getImg().equalsIgnoreCase("0")){
                            movieVH.adImage.setPadding(8,8,8,8);
                        }else {
                            movieVH.adImage.setPadding(4,4,4,4);
                        }
                        Glide.with(context)
                                .load(Urls.imageAds + allAdvertisesModel.getImg())
                                .into(movieVH.adImage);
                    } else {
                        movieVH.adImage.setPadding(8,8,8,8);
                        Glide.with(context)
                                .load(R.drawable.tashleeh_plus_logo)
                                .into(movieVH.adImage);
                    }
                    // The null check comes first because comparing a null boxed type with 2 would
                    // throw when it is unboxed.
                    if (allAdvertisesModel.getAdType() != null) {
                        // Only ad type 2 shows the badge; any other type, or none, hides it.
                        if (allAdvertisesModel.getAdType() == 2) {
                            movieVH.adTrusted.setVisibility(View.VISIBLE);
                        } else {
                            movieVH.adTrusted.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        movieVH.adTrusted.setVisibility(View.INVISIBLE);
                    }
                    // The button and the whole card do the same thing: both open the details
                    // screen with this ad's record id.
                    movieVH.adView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, AdvertiseDetailsActivity.class);
                            intent.putExtra(Constant.ad_id, allAdvertisesModel.getRecordID());
                            context.startActivity(intent);
                        }
                    });

                    movieVH.myAdsContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, AdvertiseDetailsActivity.class);
                            intent.putExtra(Constant.ad_id, allAdvertisesModel.getRecordID());
                            context.startActivity(intent);
                        }
                    });
                }
                break;
            case LOADING:
                LoadingVH loadingVH = (LoadingVH) holder;
                // retryPageLoad decides whether the footer shows the error layout or the spinner.
                if (retryPageLoad) {
                    loadingVH.mErrorLayout.setVisibility(View.VISIBLE);
                    loadingVH.mProgressBar.setVisibility(View.GONE);
                    // If showRetry has never been given a message, the default textErrorMessage
                    // string is used.
                    loadingVH.mErrorTxt.setText(
                            errorMsg != null ?
                                    errorMsg :
                                    context.getString(R.string.textErrorMessage));

                } else {
                    loadingVH.mErrorLayout.setVisibility(View.GONE);
                    loadingVH.mProgressBar.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list, possible after setAllAdvertisesModels, counts as zero rows.
        return allAdvertisesModels == null ? 0 : allAdvertisesModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 10 ads plus the footer there are 11 rows, and position 10 is LOADING only
        // while isLoadingAdded is true; otherwise every row is ITEM.
        return (position == allAdvertisesModels.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    public void add(AllAdvertisesModel allAdvertisesModel) {
        allAdvertisesModels.add(allAdvertisesModel);
        // The notified index is the new last index, which is where the entry was appended.
        notifyItemInserted(allAdvertisesModels.size() - 1);
    }

    public void addAll(List<AllAdvertisesModel> allAdvertisesModels) {
        for (AllAdvertisesModel allAdvertisesModel : allAdvertisesModels) {
            add(allAdvertisesModel);
        }
    }

    public void remove(AllAdvertisesModel allAdvertisesModel) {
        // indexOf matches with equals, so only the first matching entry is removed; if nothing
        // matches, nothing happens.
        int position = allAdvertisesModels.indexOf(allAdvertisesModel);
        if (position > -1) {
            allAdvertisesModels.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // The flag is cleared first so the footer stops counting as a special row. The loop then
        // removes the head row one at a time, notifying each removal, until getItemCount reports
        // zero.
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * The footer is a blank model; add appends it and notifies its insertion.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new AllAdvertisesModel());
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;
        // The flag is cleared whatever happens next. The list must hold at least one row, because
        // position -1 would make getItem throw.
        int position = allAdvertisesModels.size() - 1;
        AllAdvertisesModel item = getItem(position);
        if (item != null) {
            Log.d("removeLoadingFooter", "removeLoadingFooter: " + allAdvertisesModels.get(position).getRecordID());
            // Only a row with a null record id counts as the blank footer, so a real ad in the
            // last place is left alone.
            if (allAdvertisesModels.get(position).getRecordID() == null) {
                allAdvertisesModels.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    public AllAdvertisesModel getItem(int position) {
        return allAdvertisesModels.get(position);
    }

    /**
     * Notifying the last row makes the footer rebind with the new retryPageLoad state.
     */
    public void showRetry(boolean show, @Nullable String errorMsg) {
        retryPageLoad = show;
        notifyItemChanged(allAdvertisesModels.size() - 1);

        if (errorMsg != null) this.errorMsg = errorMsg;
    }

    /**
     * Ad row holder; the edit and delete views are hidden in every row this adapter creates.
     */
    protected class MovieVH extends RecyclerView.ViewHolder {
        ImageView adImage, adTrusted;
        CardView myAdsContainer;
        TextView adTitle, adDescription, adDate, adPrice, adCity, adSellerName, adEdit, adDelete;
        FancyButton adView;

        MovieVH(@NonNull View itemView) {
            super(itemView);
            myAdsContainer = itemView.findViewById(R.id.cv_myAdsContainer);
            adImage = itemView.findViewById(R.id.iv_allAdImage);
            adTrusted = itemView.findViewById(R.id.iv_adTrusted);
            adTitle = itemView.findViewById(R.id.tv_adTitle);
            adSellerName = itemView.findViewById(R.id.tv_adSelleName);
            adCity = itemView.findViewById(R.id.tv_adCity);
            adDescription = itemView.findViewById(R.id.tv_adDescription);
            adDate = itemView.findViewById(R.id.tv_adDate);
            adPrice = itemView.findViewById(R.id.tv_adPrice);
            adView = itemView.findViewById(R.id.tv_adView);
            adDelete = itemView.findViewById(R.id.tv_adDelete);
            adEdit = itemView.findViewById(R.id.tv_adEdit);
            adEdit.setVisibility(View.GONE);
            adDelete.setVisibility(View.GONE);
            // The button font is applied with the adapter's context when the holder is built, not
            // on each bind.
            Fonts.applyFontToFancyButton(adView, context);
        }
    }

    /**
     * Footer holder; it listens for taps on the retry button and on the error layout.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ProgressBar mProgressBar;
        private ImageView mRetryBtn;
        private TextView mErrorTxt;
        private LinearLayout mErrorLayout;

        public LoadingVH(@NonNull View itemView) {
            super(itemView);
            mProgressBar = itemView.findViewById(R.id.pb_loadMore);
            mRetryBtn = itemView.findViewById(R.id.ib_retryToLoad);
            mErrorTxt = itemView.findViewById(R.id.tv_loadError);
            mErrorLayout = itemView.findViewById(R.id.ll_linearRetryToLoad);
            mRetryBtn.setOnClickListener(this);
            mErrorLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ib_retryToLoad:
                case R.id.ll_linearRetryToLoad:
                case R.id.tv_loadError:
                    // The footer is switched back to the spinner before the callback starts the
                    // new load.
                    showRetry(false, null);
                    mCallback.retryPageLoad();
                    break;
            }
        }
    }
}

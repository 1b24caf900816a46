/*
 * Shows inbox items as a list of styled cards, picking one of two row holders per item by whether
 * it carries rich content. Rich rows show title, message, optional relative time, an image or
 * image carousel and a navigate button, and they expand and collapse on tap. Plain rows show text,
 * time and the unread dot only. Colors and text styles come from the "tile" object of tileConfig
 * and are applied once when a holder is built. Each bind sets the per-item state, and clicks go to
 * the InboxCallback and then refresh the whole list. setCallback must be called before any row is
 * clicked, since both click handlers call the callback directly.
 */
package com.quadavan.activity.visualinbox.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavan.R;
import com.quadavan.QuadaVanCore;
import com.quadavan.activity.DensityUtils;
import com.quadavan.activity.visualinbox.callback.InboxCallback;
import com.quadavan.activity.visualinbox.pojos.InboxItem;
import com.quadavan.activity.visualinbox.pojos.InboxItemContent;
import com.quadavan.activity.visualinbox.utils.TextStyler;
import com.quadavan.utils.UiUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class VisualInboxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * RichViewHolder.bind compares the content type against these eight strings, ignoring case.
     * Only these types may show a big image or carousel.
     */
    private final String typeCarousel = "carousel";
    private final String typeGif = "gif";
    private final String typeImage = "image";
    private final String typeBanner = "banner";
    private final String typeAnimatedMsg = "animated-msg";
    private final String typeBigImage = "big-image";
    private final String typeIcon = "icon";
    private final String typeInlineImage = "inline-image";
    /**
     * These view type codes come from getItemViewType and are checked again in onCreateViewHolder
     * and onBindViewHolder to pick the holder class.
     */
    private final int viewTypeRich = 1;
    private final int viewTypePlain = 2;
    /**
     * Read at bind time; when false the date text is blanked. setShowTimestamp does not notify, so
     * a change shows only on rows bound after it.
     */
    private boolean showTimestamp;
    /**
     * The adapter keeps this list by reference, not a copy; RichViewHolder flips the expanded flag
     * on its elements in place.
     */
    private List<InboxItem> items;
    private InboxCallback callback;
    /**
     * Set only in the constructor and may be null; every lookup into it is wrapped in a try so a
     * missing or bad config falls back to defaults.
     */
    private JSONObject tileConfig;

    public VisualInboxAdapter(List<InboxItem> items, JSONObject tileConfig) {
        this.items = items;
        this.tileConfig = tileConfig;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The holder depends only on whether content is present, so a rich row's bind can assume
        // getContent() is non-null.
        return items.get(position).getContent() != null ? viewTypeRich : viewTypePlain;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Uses the holder's own view type, so the cast always matches the class built in
        // onCreateViewHolder for that type.
        if (holder.getItemViewType() == viewTypeRich) {
            final InboxItem item = items.get(position);
            RichViewHolder vh = (RichViewHolder) holder;
            vh.bind(item, position);
        } else {
            final InboxItem item = items.get(position);
            PlainViewHolder vh = (PlainViewHolder) holder;
            vh.bind(item, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder vh;

        if (viewType == viewTypeRich) {
            View itemView = inflater.inflate(R.layout.bk_inbox_list_row, parent, false);
            vh = new RichViewHolder(itemView);
        } else {
            // Both holders inflate the same row layout; the plain holder simply never looks up the
            // image, carousel or navigate views.
            View itemView = inflater.inflate(R.layout.bk_inbox_list_row, parent, false);
            vh = new PlainViewHolder(itemView);
        }

        return vh;
    }

    /**
     * Update the adapter items with list
     *
     * @param items list of items
     */
    public void setItems(List<InboxItem> items) {
        this.items = items;
        // A full refresh, because the new list may differ from the old one in size and order.
        notifyDataSetChanged();
    }

    /**
     * Get the item from list
     *
     * @param index item index
     * @return inbox item
     */
    private InboxItem getItem(int index) {
        // Returns null instead of throwing, for example when getAdapterPosition gives -1 for a
        // holder no longer attached, so callers must check for null.
        try {
            return items.get(index);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Apply unread indicator color
     *
     * @param imageView unread indicator imageview
     */
    private void applyUnreadColor(ImageView imageView) {
        // Red is the default and stays if tileConfig is null, has no "tile" object, or its
        // unReadColor is missing or does not parse as a color.
        int color = Color.parseColor("#ff0000");
        try {
            if (tileConfig != null) {
                color = Color.parseColor(tileConfig.getJSONObject("tile").optString("unReadColor"));
            }
        } catch (Exception ignored) {
        }
        // The same color is passed for both fill and stroke, giving a solid dot.
        imageView.setImageDrawable(UiUtils.createOvalDrawable(color, color, false));
    }

    /**
     * Apply tile background color
     *
     * @param tileLayout tile layout
     */
    private void applyTileBackground(RelativeLayout tileLayout) {
        // If bgColor is missing or bad, the white set by the holder constructor stays.
        try {
            if (tileConfig != null) {
                tileLayout.setBackgroundColor(Color.parseColor(
                        tileConfig.getJSONObject("tile").optString("bgColor")));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Apply margin layout params to each tile
     *
     * @param position  recycler view position
     * @param tileParam cardview layout params
     * @param context   context
     */
    private void applyMargins(int position, RecyclerView.LayoutParams tileParam, Context context) {
        // With 38dp outer and 19dp inner margins, two neighbouring rows add 19 + 19 = 38dp between
        // them, matching the list edges. A list of one item hits the first branch, so it gets 38dp
        // on top but only 19dp below.
        int outerMargin = (int) DensityUtils.dpToPx(38f, context);
        int innerMargin = (int) DensityUtils.dpToPx(19f, context);
        if (position == 0) {
            tileParam.setMargins(outerMargin, outerMargin, outerMargin, innerMargin);
        } else if (position == getItemCount() - 1) {
            tileParam.setMargins(outerMargin, innerMargin, outerMargin, outerMargin);
        } else {
            tileParam.setMargins(outerMargin, innerMargin, outerMargin, innerMargin);
        }
    }

    /**
     * Set inbox callback
     *
     * @param callback inbox callback
     */
    public void setCallback(InboxCallback callback) {
        // Must be set before rows are clicked; both holders call it without a null check.
        this.callback = callback;
    }

    public void setShowTimestamp(boolean show) {
        showTimestamp = show;
    }

    /**
     * Holder for items with content; binds text, media, navigate button, expand state and unread
     * dot, and toggles expansion on tap.
     */
    public class RichViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView, messageView;
        TextView navigateView;
        ImageView unreadView;
        TextView dateView;
        ImageView bigImageView;
        ViewFlipper carouselFlipper;
        // row layout holder
        private final CardView cardView;
        RelativeLayout tileLayout;

        public void bind(InboxItem item, int position) {

            // Margins are set on every bind because a recycled holder may now sit at a different
            // position, such as first or last.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) cardView.getLayoutParams();
            Context context = cardView.getContext();
            applyMargins(position, params, context);

            InboxItemContent content = item.getContent();

            // A failure in any text call skips the rest of this block but binding goes on.
            try {
                titleView.setText(UiUtils.htmlToSpannable(content.getTitle()));
                messageView.setText(UiUtils.htmlToSpannable(content.getMessage()));
                dateView.setText(showTimestamp
                        ? UiUtils.htmlToSpannable(UiUtils.formatRelativeTime(content.getTimestamp()))
                        : "");
            } catch (Exception ignored) {
            }

            if (content.getType().equalsIgnoreCase(typeBanner) ||
                    content.getType().equalsIgnoreCase(typeIcon) ||
                    content.getType().equalsIgnoreCase(typeInlineImage) ||
                    content.getType().equalsIgnoreCase(typeAnimatedMsg) ||
                    content.getType().equalsIgnoreCase(typeBigImage) ||
                    content.getType().equalsIgnoreCase(typeImage) ||
                    content.getType().equalsIgnoreCase(typeGif) ||
                    content.getType().equalsIgnoreCase(typeCarousel)) {
                // The carousel needs a non-empty URL list and an expanded row; otherwise the
                // branch below tries a single big image instead.
                if (content.getCarouselUrls() != null && content.getCarouselUrls().size() != 0 && item.isExpanded()) {
                    carouselFlipper.setVisibility(View.VISIBLE);
                    bigImageView.setVisibility(View.GONE);
                    // carousel count
                    final ArrayList<String> carouselURLs = content.getCarouselUrls();
                    int carouselcount = carouselURLs.size();

                    // remove slides of a previous bind before adding new ones
                    carouselFlipper.removeAllViews();

                    LayoutInflater mInflater = LayoutInflater.from(carouselFlipper.getContext());
                    // Each slide carries its own row of pagination dots, one per URL, with dot j
                    // white when j equals the slide index. For three URLs the second slide shows
                    // gray, white, gray.
                    for (int i = 0; i < carouselcount; i++) {
                        View slideView = mInflater.inflate(R.layout.push_carousel_notification_image, null);
                        ImageView bitmapImageView = (ImageView) slideView.findViewById(R.id.imageView);
                        // Every slide gets id -910. The click listener acts only on that id and
                        // passes it to onItemAction as the source id.
                        slideView.setId(-910);

                        // The tag stores the slide index as a string.
                        slideView.setTag("" + i);
                        UiUtils.loadUriImage(carouselFlipper.getContext(), carouselURLs.get(i), bitmapImageView, false);
                        LinearLayout paginationViewContainer = (LinearLayout) slideView.findViewById(R.id.pagination_view_container);
                        for (int j = 0; j < carouselcount; j++) {
                            ImageView circleImageView = (ImageView) mInflater.inflate(R.layout.push_carousel_notification_dot_image, null);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // These margins are raw pixels, not converted from dp like the tile
                            // margins.
                            layoutParams.setMargins(5, 5, 5, 5);
                            circleImageView.setLayoutParams(layoutParams);
                            Bitmap b = UiUtils.createColorBitmap(j == i ? Color.WHITE : Color.parseColor("#FF2a2a30"), carouselFlipper.getContext());
                            circleImageView.setImageBitmap(b);
                            paginationViewContainer.addView(circleImageView);
                        }
                        carouselFlipper.addView(slideView);

                        // A final copy of the index, so the listener below can capture which slide
                        // it belongs to.
                        final int slideIndex = i;
                        slideView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v.getId() == -910) {
                                    try {
                                        // The button link at the slide's own index is parsed as
                                        // JSON, and a "type" of 0 means no action. A missing list,
                                        // too few links, bad JSON or no "type" key all end in the
                                        // empty catch with no callback.
                                        ArrayList<String> buttonLinks = content.getButtonLinks();
                                        JSONObject linkObj = new JSONObject(buttonLinks.get(slideIndex));
                                        if (linkObj.getInt("type") != 0) {
                                            // The raw link string is passed on unparsed, so the
                                            // callback does its own reading of it.
                                            callback.onItemAction(getAdapterPosition(), -910, buttonLinks.get(slideIndex));
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });
                    }
                } else {
                    // No carousel here, so the row shows one big image only when expanded and an
                    // image URL is present.
                    carouselFlipper.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(content.getImageUrl()) && item.isExpanded()) {
                        bigImageView.setVisibility(View.VISIBLE);
                        // Loads with the context from QuadaVanCore rather than the view's own
                        // context.
                        UiUtils.loadUriImage(QuadaVanCore.getContext(), content.getImageUrl(), bigImageView, false);
                    } else {
                        bigImageView.setVisibility(View.GONE);
                    }

                }


            } else {
                // Types outside the eight listed never show media, even when expanded.
                carouselFlipper.setVisibility(View.GONE);
                bigImageView.setVisibility(View.GONE);
            }

            String link = content.getDeepLinkData();

            // The navigate button shows only for expanded rows whose deep-link JSON has a key
            // other than a lone "bkDeListing". For example, {"bkDeListing":…} gives length 0 and
            // the button is hidden, while {"bkDeListing":…,"x":…} gives length 2 and it is shown.
            // If the data is missing or does not parse, the button is hidden.
            try {
                JSONObject json = new JSONObject(link);
                Iterator<?> keys = json.keys();
                int length = 0;
                while (keys.hasNext()) {
                    Object value = json.get((String) keys.next());
                    length++;
                }
                if (length == 1 && json.has("bkDeListing")) {
                    length = 0;
                }
                if (item.isExpanded() && length > 0) {
                    navigateView.setVisibility(View.VISIBLE);
                } else {
                    navigateView.setVisibility(View.GONE);
                }
            } catch (Exception ignored) {
                navigateView.setVisibility(View.GONE);
            }

            // Expanded rows allow up to 100 lines; collapsed rows show one line, cut with the
            // ellipsis set in the constructor.
            if (item.isExpanded()) {
                titleView.setMaxLines(100);
                messageView.setMaxLines(100);
            } else {
                titleView.setMaxLines(1);
                messageView.setMaxLines(1);
            }

            // A read status of 0 shows the unread dot; any other value hides it.
            unreadView.setVisibility(content.getReadStatus() == 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {

            // The navigate button reports the fixed id -909 and leaves the expanded state alone.
            if (v.getId() == R.id.navigate_tv) {
                callback.onItemClick(getAdapterPosition(), -909);
            } else {
                // Any other tap toggles the row's expanded flag in the shared list, then reports
                // the tapped view's id. A null item from a detached holder skips both steps.
                InboxItem item = getItem(getAdapterPosition());
                if (item != null) {
                    if (item.isExpanded()) {
                        item.setExpanded(false);
                    } else {
                        item.setExpanded(true);
                    }
                    callback.onItemClick(getAdapterPosition(), v.getId());
                }
            }
            // Rebinds every row, so the tapped row redraws with its new line limits, media and
            // navigate button.
            notifyDataSetChanged();
        }

        /**
         * Finds the views once and applies colors and text styles once per holder; tileConfig
         * never changes after construction, so bind does not repeat them.
         */
        public RichViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title_tv);
            messageView = itemView.findViewById(R.id.message_tv);
            unreadView = itemView.findViewById(R.id.unread_iv);
            dateView = itemView.findViewById(R.id.date_tv);
            bigImageView = itemView.findViewById(R.id.big_image_iv);
            carouselFlipper = itemView.findViewById(R.id.viewFlipper);
            navigateView = itemView.findViewById(R.id.navigate_tv);
            cardView = itemView.findViewById(R.id.card_view);
            tileLayout = itemView.findViewById(R.id.tile_base_layout);
            // White is the default that applyTileBackground may then replace.
            tileLayout.setBackgroundColor(Color.WHITE);

            applyTileBackground(tileLayout);
            applyUnreadColor(unreadView);

            // Styles are applied in the order header, content, button, timer, and the first
            // missing key ends the try. For example, with no "button" object the title and message
            // are styled but the date is not.
            try {
                JSONObject styles = tileConfig.getJSONObject("tile");
                TextStyler.applyStyle(titleView, styles.getJSONObject("header"), titleView.getContext());
                TextStyler.applyStyle(messageView, styles.getJSONObject("content"), messageView.getContext());
                TextStyler.applyStyle(navigateView, styles.getJSONObject("button"), navigateView.getContext());
                TextStyler.applyStyle(dateView, styles.getJSONObject("timer"), dateView.getContext());
            } catch (Exception ignored) {
            }

            // The ellipsis shows only once bind limits a collapsed row to one line.
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            messageView.setEllipsize(TextUtils.TruncateAt.END);

            navigateView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }
    }

    /**
     * Holder for items without content; binds title, message, time and unread dot from the item's
     * own fields, with no expansion or media.
     */
    public class PlainViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView, messageView;
        ImageView unreadView;
        TextView dateView;
        // row layout holder
        CardView cardView;
        RelativeLayout tileLayout;

        public void bind(InboxItem item, int position) {

            // Margins are recomputed each bind for the same reason as in the rich holder.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) cardView.getLayoutParams();
            Context context = cardView.getContext();
            applyMargins(position, params, context);

            try {
                titleView.setText(UiUtils.htmlToSpannable(item.getTitle()));
                messageView.setText(UiUtils.htmlToSpannable(item.getMessage()));
                // The timestamp here is a string and is parsed to a long first; a non-numeric
                // value throws, is caught, and leaves the date text as it was.
                dateView.setText(showTimestamp
                        ? UiUtils.htmlToSpannable(UiUtils.formatRelativeTime(Long.parseLong(item.getTimestamp())))
                        : "");
            } catch (Exception ignored) {
            }

            // A read status of 0 shows the unread dot, as in rich rows.
            unreadView.setVisibility(item.getReadStatus() == 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {

            // Reports the tap without changing any item state, then rebinds every row.
            callback.onItemClick(getAdapterPosition(), v.getId());
            notifyDataSetChanged();
        }

        /**
         * Same set-up as the rich holder but without the image, carousel and navigate views, so no
         * button style is applied.
         */
        public PlainViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.card_view);
            titleView = itemView.findViewById(R.id.title_tv);
            messageView = itemView.findViewById(R.id.message_tv);
            unreadView = itemView.findViewById(R.id.unread_iv);
            dateView = itemView.findViewById(R.id.date_tv);
            tileLayout = itemView.findViewById(R.id.tile_base_layout);
            tileLayout.setBackgroundColor(Color.WHITE);

            applyTileBackground(tileLayout);
            applyUnreadColor(unreadView);

            // A missing "header" or "content" object stops the styles that follow it, as in the
            // rich holder.
            try {
                JSONObject styles = tileConfig.getJSONObject("tile");
                TextStyler.applyStyle(titleView, styles.getJSONObject("header"), titleView.getContext());
                TextStyler.applyStyle(messageView, styles.getJSONObject("content"), messageView.getContext());
                TextStyler.applyStyle(dateView, styles.getJSONObject("timer"), dateView.getContext());
            } catch (Exception ignored) {
            }

            itemView.setOnClickListener(this);
        }
    }
}

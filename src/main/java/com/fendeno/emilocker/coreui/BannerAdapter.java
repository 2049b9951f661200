/*
 * Feeds a RecyclerView with banner images. The constructor looks up the item layout and image view
 * ids by name at runtime. onCreateViewHolder inflates that layout and, if asked, stretches it to
 * fill the parent. onBindViewHolder loads each banner's image URL with Glide and sets a tap
 * handler that opens the banner's link in an outside viewer. A null list shows zero items.
 */
package com.fendeno.emilocker.coreui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Banner adapter. Loads each banner image with Glide and opens its link on tap.
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.VH> {

    static class VH extends RecyclerView.ViewHolder {
        ImageView img;
        VH(View v, int imgId) { super(v); img = v.findViewById(imgId); }
    }

    private final Context ctx;
    private final List<BannerModel> items;
    private final int layoutId, imgId;
    // When true each item is given the parent's full width (match_parent if the parent
    // has not been measured yet) and full height, so exactly one banner fills a page.
    private final boolean fullWidthPages;

    public BannerAdapter(Context ctx, List<BannerModel> items) {
        this(ctx, items, false);
    }

    public BannerAdapter(Context ctx, List<BannerModel> items, boolean fullWidthPages) {
        this.ctx = ctx; this.items = items; this.fullWidthPages = fullWidthPages;
        // Both ids are looked up by name in the app's own package, so they follow whatever layout
        // and view id carry these names; getIdentifier gives 0 when a name is not found.
        layoutId = ctx.getResources().getIdentifier("item_banner", "layout", ctx.getPackageName());
        imgId = ctx.getResources().getIdentifier("imgBanner", "id", ctx.getPackageName());
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(ctx).inflate(layoutId, parent, false);
        if (fullWidthPages) {
            // A measured parent of 1080 px gives a 1080 px wide item. Before layout, getWidth() is
            // 0, so MATCH_PARENT is used in its place.
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                    parent.getWidth() > 0 ? parent.getWidth() : android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            v.setLayoutParams(lp);
        }
        return new VH(v, imgId);
    }

    @Override
    public void onBindViewHolder(VH h, int pos) {
        final BannerModel b = items.get(pos);
        Glide.with(ctx).load(b.getImageUrl()).into(h.img);
        // A null, empty or whitespace-only link makes a tap do nothing. Any error from
        // startActivity, such as no app to open the URI, is swallowed.
        h.itemView.setOnClickListener(v -> {
            String link = b.getLinkUrl();
            if (link == null || link.trim().isEmpty()) return;
            try {
                ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            } catch (Throwable ignored) {}
        });
    }

    @Override public int getItemCount() { return items == null ? 0 : items.size(); }
}

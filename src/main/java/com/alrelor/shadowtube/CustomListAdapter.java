/*
 * Shows the shared list MainActivity.sVideoItemList as numbered favorite rows, each with a
 * Picasso-loaded thumbnail, a title and a delete button. A tap on delete slides the row out. When
 * the animation starts, the item is removed from the shared list and its id is recorded in
 * deletedItems. When it ends, the adapter refreshes and removes every recorded id from
 * myFavoritesDB. Count and items are read live from the shared list, so the list and this adapter
 * must change together.
 */
package com.alrelor.shadowtube;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CustomListAdapter extends BaseAdapter {
    private Context mContext;
    private VideoItem videoItem;
    private WebView mWebView;
    /**
     * Static and reset to empty by each constructor; ids build up across deletions, so each
     * animation end calls removeFavorite again for ids already removed, which then matches no
     * rows.
     */
    public static List<String> deletedItems;
    private Drawable mStubThumb;

    public CustomListAdapter(Context mContext, WebView mWebView) {
        this.mContext = mContext;
        this.mWebView = mWebView;
        deletedItems = new ArrayList<>();
        mStubThumb = mContext.getResources().getDrawable(R.drawable.default_thumb_192);
    }

    @Override
    public int getCount() {
        // Read live, so after any removal from the shared list notifyDataSetChanged must follow
        // before the list view asks again.
        return MainActivity.sVideoItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return MainActivity.sVideoItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the id, so ids of later rows shift down by one after a removal.
        return position;
    }

    /**
     * Caches a row's child views; stored as the row view's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        private ImageView favoriteThumbImageView;
        private TextView favoriteTitleTextView;
        private ImageView favoriteDeleteImageView;
        private TextView favoriteThumbNumberTextView;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.favorite_list_item, null);
            holder = new ViewHolder();

            holder.favoriteThumbImageView = (ImageView) convertView.findViewById(R.id.favorite_item_thumb);
            holder.favoriteTitleTextView = (TextView) convertView.findViewById(R.id.favorite_item_title);
            holder.favoriteDeleteImageView = (ImageView) convertView.findViewById(R.id.favorite_delete_ImageView);
            holder.favoriteThumbNumberTextView = (TextView) convertView.findViewById(R.id.thumb_number_textview);

            // The listener is attached only when a row is first inflated; recycled rows keep it
            // and learn their current position from the button's tag.
            final View finalConvertView = convertView;
            holder.favoriteDeleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // A row already being removed has no position until getView binds it again.
                    if (v.getTag() == null)
                        return;
                    Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_out_right);
                    finalConvertView.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Clearing the tag makes a second tap during the slide-out hit the
                            // null check and return, so one tap removes exactly one item.
                            int pos = (int)v.getTag();
                            v.setTag(null);
                            // The id is read before remove(pos) shifts later items down into pos.
                            deletedItems.add(MainActivity.sVideoItemList.get(pos).getVideoId());
                            MainActivity.sVideoItemList.remove(pos);
                            Toast.makeText(mContext, "Removed from favorites", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The refresh waits until the slide-out ends so the row stays drawn
                            // while it animates, even though the list is already shorter.
                            notifyDataSetChanged();

                            // Deleting items
                            for (String videoId : deletedItems) {
                                MainActivity.myFavoritesDB.removeFavorite(videoId);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) { }
                    });
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set position tag for onClick method
        holder.favoriteDeleteImageView.setTag(position);

        // Setting other fields to new list view
        videoItem = MainActivity.sVideoItemList.get(position);
        // isPlaylistItem of 1 adds a prefix, e.g. title "Song" shows as "[PL] Song"; any other
        // value shows the bare title.
        holder.favoriteTitleTextView.setText((videoItem.getIsPlaylistItem() == 1 ? "[PL] " : "") + videoItem.getTitle());
        // One-based numbering: position 0 shows "1".
        holder.favoriteThumbNumberTextView.setText("" + (position + 1));
        // The placeholder is shown until Picasso has loaded the image.
        Picasso.with(mContext).load(videoItem.getThumbUrl()).placeholder(mStubThumb).into(holder.favoriteThumbImageView);

        return convertView;
    }
}

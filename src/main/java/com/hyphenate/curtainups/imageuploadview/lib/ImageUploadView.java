/*
 * The grid's adapter is a fixed inner BaseAdapter that reads imageList, and each setter that
 * changes how tiles look calls notifyDataSetChanged so the grid rebuilds. Tiles are built fresh on
 * every getView at mPicSize, so the size and the add icon must be set for the tiles to show
 * properly. Taps only report positions to the listener; a tap on a delete mark removes nothing
 * until the caller calls delImage.
 */
package com.hyphenate.curtainups.imageuploadview.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Grid of picked pictures followed by an "add" tile (while fewer than MAX_NUM are picked). Each
 * picture can carry a delete mark. Taps go to the ImageClickListener; the setters chain.
 */
public class ImageUploadView extends GridView {
    /**
     * addImage stops at this many pictures; once it is reached, the add tile disappears.
     */
    private static final int MAX_NUM = 9;
    private final ArrayList<ImageModel> imageList = new ArrayList<>();
    private ImageClickListener imageClickListener;
    private ImageLoaderInterface imageLoader;
    private boolean showDel;
    private int mPicSize;
    private int mAddLabel;
    private final BaseAdapter tiles = new BaseAdapter() {
        @Override
        public int getCount() {
            // Example: 3 pictures give 4 tiles, with positions 0 to 2 showing pictures and
            // position 3 the add tile; 9 pictures give 9 tiles.
            return getPicSize();
        }

        @Override
        public Object getItem(int position) {
            // The add tile has no model, so its item is null.
            return position < imageList.size() ? imageList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so each call builds a new tile whose listeners capture the
            // current position.
            return position < imageList.size() ? imageTile(position) : addTile();
        }
    };

    public ImageUploadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(tiles);
    }

    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5, truncated to 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public ImageUploadView setImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
        return this;
    }

    public ImageUploadView setImageLoaderInterface(ImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
        // A rebuild lets tiles created before the loader existed load their pictures.
        tiles.notifyDataSetChanged();
        return this;
    }

    public ImageUploadView setShowDel(boolean showDel) {
        this.showDel = showDel;
        tiles.notifyDataSetChanged();
        return this;
    }

    public ImageUploadView setOneLineShowNum(int num) {
        setNumColumns(num);
        return this;
    }

    public ImageUploadView setmPicSize(int picSize) {
        this.mPicSize = picSize;
        tiles.notifyDataSetChanged();
        return this;
    }

    public ImageUploadView setmAddLabel(int addLabel) {
        this.mAddLabel = addLabel;
        tiles.notifyDataSetChanged();
        return this;
    }

    /** Appends pictures, as many as fit under MAX_NUM. */
    public void addImage(ArrayList<ImageModel> images) {
        // Extra pictures are dropped silently: 7 stored plus 4 new keeps the first 2 new ones.
        for (ImageModel image : images) {
            if (imageList.size() < MAX_NUM) {
                imageList.add(image);
            }
        }
        tiles.notifyDataSetChanged();
    }

    public void delImage(int position) {
        // Later pictures shift down by one; the rebuild gives their tiles new positions. An
        // out-of-range position throws.
        imageList.remove(position);
        tiles.notifyDataSetChanged();
    }

    /** The number of tiles shown: the pictures plus the add tile while there is room. */
    public int getPicSize() {
        return imageList.size() + (imageList.size() < MAX_NUM ? 1 : 0);
    }

    /** The picked pictures, in order (the list itself). */
    public ArrayList<ImageModel> getImageList() {
        // Changes made through the returned list bypass the MAX_NUM check and refresh nothing
        // until the next notify.
        return imageList;
    }

    private ImageView tileImage() {
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The grid needs AbsListView params; this is what the add tile uses as its size.
        image.setLayoutParams(new AbsListView.LayoutParams(mPicSize, mPicSize));
        return image;
    }

    private View addTile() {
        ImageView add = tileImage();
        add.setImageResource(mAddLabel);
        add.setOnClickListener(v -> {
            if (imageClickListener != null) imageClickListener.addImageClickListener();
        });
        return add;
    }

    private View imageTile(final int position) {
        FrameLayout tile = new FrameLayout(getContext());
        tile.setLayoutParams(new AbsListView.LayoutParams(mPicSize, mPicSize));
        ImageView image = tileImage();
        // Inside the FrameLayout the image needs FrameLayout params, replacing the grid params set
        // by tileImage.
        image.setLayoutParams(new FrameLayout.LayoutParams(mPicSize, mPicSize));
        // Without a loader the tile stays blank until setImageLoaderInterface rebuilds the grid.
        if (imageLoader != null) {
            imageLoader.displayImage(getContext(), imageList.get(position).getImg(), image);
        }
        image.setOnClickListener(v -> {
            // Passes the live list, so the listener sees later changes to it.
            if (imageClickListener != null) imageClickListener.showImageClickListener(imageList, position);
        });
        tile.addView(image);
        if (showDel) {
            ImageView del = new ImageView(getContext());
            del.setImageResource(android.R.drawable.ic_delete);
            del.setOnClickListener(v -> {
                if (imageClickListener != null) imageClickListener.delImageClickListener(position);
            });
            // The delete mark sits over the picture's top-right corner.
            tile.addView(del, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        }
        return tile;
    }
}

/*
 * Builds list rows from a list of ImageData, each row an image over a white, shadowed tagline on a
 * grey background. The image file is looked up in AssetDownloader's download directory under the
 * part of the image URL after the last slash, so it must already have been downloaded under that
 * name. Every call builds a new row and ignores the recycled view, and an out-of-range index
 * yields an empty LinearLayout.
 */
package com.prirevik.promoter.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.prirevik.promoter.network.AssetDownloader;

import java.util.List;

public class ImageAdapter extends BaseAdapter implements ListAdapter {
    /**
     * Raw list whose elements getView casts to ImageData; any other element type throws
     * ClassCastException there.
     */
    private List images;
    private Context context;

    public ImageAdapter( Context context, List theImages ) {
        this.context = context;
        this.images = theImages;
    }

    public int getCount() {
       return this.images.size();
    }

    /**
     * Items are not exposed: every position returns null here and id 0 below.
     */
    public Object getItem( int theIndex ) {
        return null;
    }

    public long getItemId( int position ) {
        return 0;
    }

    public View getView( int theIndex, View theConverterView, ViewGroup theParent ) {
        View myView;

        if (theIndex >= 0 && theIndex < this.images.size() ) {
            ImageData myImageData = (ImageData)this.images.get( theIndex );

            LinearLayout myLinearLayout = new LinearLayout( this.context );
            myLinearLayout.setOrientation( LinearLayout.VERTICAL );
            myLinearLayout.setBackgroundColor( Color.rgb( 163, 163, 163) );
            int imageHeight = dp( 150.0f );

            int paddingOffset = dp( 5.0f );

            ImageView myImageView = new ImageView(this.context);
            // Width comes from the parent's current width, which is 0 if the parent has not been
            // laid out yet; height is a fixed 150 dp.
            myImageView.setLayoutParams(new AbsListView.LayoutParams( theParent.getWidth(), imageHeight ) );
            myImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Right padding is three times the left one, for example 5 dp left and 15 dp right.
            myImageView.setPadding( paddingOffset, 0, paddingOffset * 3, 0 );

            String fileName = getFilenameFromURL(myImageData.getImageURL());
            // decodeFile returns null for a missing or unreadable file, and setImageBitmap(null)
            // just leaves the image empty.
            Bitmap bitmap = BitmapFactory.decodeFile(AssetDownloader.getDownloadDirectory() + fileName);
            myImageView.setImageBitmap( bitmap );

            myLinearLayout.addView( myImageView );

            TextView myTextView = new TextView( this.context );
            myTextView.setText( myImageData.getTagline() );
            myTextView.setTextColor( Color.WHITE );
            myTextView.setPadding( dp(5.0f), 0, 0, dp(2.0f) );

            LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, dp(7.0f));

            myTextView.setLayoutParams(params);
            myTextView.setShadowLayer(10, 0, 0, Color.BLACK);
            myLinearLayout.addView( myTextView );

            myView = myLinearLayout;
        } else {
            myView = new LinearLayout( this.context );
        }

        return myView;
    }

    /**
     * Convert a dp value into pixels.
     *
     * @param dp float value representing desired dimension in dp
     * @return int value representing dimension in pixels
     */
    private int dp( float dp ) {
        Resources r = this.context.getResources();
        // Multiplies by the screen density and truncates, so at density 2.0 dp(150) gives 300 px,
        // and at density 1.5 dp(5) gives 7.5, cut to 7.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Gets only the filename of a file from a URL.
     *
     * @param url the complete url
     * @return the filename only without the path
     */
    private String getFilenameFromURL( String url ) {
        // Takes everything after the last slash, e.g. "x/y/pic.png" gives "pic.png"; with no slash
        // lastIndexOf is -1, so the whole string is returned.
        return url.substring(url.lastIndexOf("/")+1, url.length());
    }
}

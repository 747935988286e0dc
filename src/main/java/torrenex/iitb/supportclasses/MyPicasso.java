package torrenex.iitb.supportclasses;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * One Picasso shared by every screen, so its memory cache serves them all.
 */
public class MyPicasso {

    public static Picasso getImageLoader(Context context) {
        return Picasso.with(context);
    }
}

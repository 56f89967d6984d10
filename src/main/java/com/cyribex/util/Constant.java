package com.cyribex.util;

import com.cyribex.R;

/**
 * The birds, one per index: picture, name, description page in assets (without ".html", "" for
 * none) and preview sound. All four arrays share one order and one length.
 */
public class Constant {

    public static int[] rawImage = {R.drawable.bird_murai_batu, R.drawable.bird_kacer,
            R.drawable.bird_lovebird, R.drawable.bird_kenari, R.drawable.bird_cucak_ijo};

    public static String[] rawTitle = {"Murai Batu", "Kacer", "Lovebird", "Kenari", "Cucak Ijo"};

    public static String[] rawDesc = {"murai_batu", "kacer", "lovebird", "kenari", "cucak_ijo"};

    public static int[] rawPreview = {R.raw.preview_murai_batu, R.raw.preview_kacer,
            R.raw.preview_lovebird, R.raw.preview_kenari, R.raw.preview_cucak_ijo};
}

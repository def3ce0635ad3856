package com.syberex.srcapital;

/**
 * Who to contact for support with the app.
 */
public class ITTEAM extends About {
    {
        text = R.string.support_text;
    }
}

package com.syberex.srcapital;

/**
 * Shown once a leave request has been sent. The back arrow returns to the leave screen.
 */
public class MessageOther extends About {
    {
        text = R.string.leave_sent;
    }
}

package com.syberex.srcapital;

/**
 * The principal's message to students and parents.
 */
public class Principal_message extends About {
    {
        text = R.string.principal_message_text;
    }
}

/*
 * Serializable holder for one message string, initially empty and exposed only through its getter.
 */
package com.valrelin.marriagevideomaker.message;

import java.io.Serializable;

public class MessageModel implements Serializable {
    public String getMessage() {
        return message;
    }

    private String message="";

}

package com.valrelin.marriagevideomaker.photoeditor.text;

// Something that a lifecycle callback clears when its activity is destroyed.
public interface Unregistrar {
}

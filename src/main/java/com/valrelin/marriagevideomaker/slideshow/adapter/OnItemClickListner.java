/*
 * Callback that receives a tapped view and its item data.
 */
package com.valrelin.marriagevideomaker.slideshow.adapter;

import android.view.View;

public  interface OnItemClickListner<T>{
   void onItemClick(View v, T data);
}

/*
 * Shows a short toast built from the custom toast layout, placed at the bottom center with the
 * text put into custom_toast_text. It uses the application context from AppContext and does
 * nothing while the static enabled switch is off.
 */
package com.belrozo.yuanpei.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belrozo.yuanpei.R;

public class ToastUtils
{
    /**
     * This switch is public and mutable, so setting it to false anywhere makes every later show
     * call return without displaying anything.
     */
    public static boolean enabled = true;

    public static void show( String toast )
    {
        if ( !enabled )
        {
            return;
        }
            Context context = AppContext.getInstance().getApplicationContext();
            Toast newToast = new Toast( context );
            View toastView = LayoutInflater.from( context ).inflate( R.layout
                    .toast, null );
            TextView textView = (TextView) toastView.findViewById( R.id
                    .custom_toast_text );
            textView.setText( toast );
            newToast.setView( toastView );
            newToast.setDuration( Toast.LENGTH_SHORT );
            // The vertical offset lifts the toast by the dp_20 dimension, which getDimension
            // converts to pixels and the cast truncates to an int.
            newToast.setGravity( Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                    ( int ) context.getResources()
                            .getDimension( R.dimen.dp_20 ) );
            newToast.show();
    }
}

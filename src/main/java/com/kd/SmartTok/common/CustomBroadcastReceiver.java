/*
 * Abstract BroadcastReceiver that tracks whether it has been registered and can keep a Context so
 * callers register and unregister it without passing one. Errors while registering are printed
 * rather than thrown, and finalize unregisters through the kept Context.
 */
package com.kd.SmartTok.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public abstract class CustomBroadcastReceiver extends BroadcastReceiver
{
    private boolean isRegister = false;
    private Context context;

    public boolean isRegister()
    {
        return  isRegister;
    }

    public void registerReceiver(Context context, IntentFilter filter)
    {
        try {
            context.registerReceiver(this, filter);
        } catch (Exception e){
            e.printStackTrace();
        }

        // Set even when registerReceiver threw, so isRegister reports that registration was
        // attempted, not that it succeeded.
        isRegister = true;
    }

    public void unregisterReceiver(Context context)
    {
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException ie){

        } catch (Exception e){
            e.printStackTrace();
        }

        isRegister = false;
    }
    public CustomBroadcastReceiver() { }

    public CustomBroadcastReceiver(Context context)
    {
        this.context = context;
    }

    /**
     * Does nothing when built with the no-argument constructor, because context is then null.
     */
    public void registerReceiver(IntentFilter filter)
    {
        if ( context != null ) {
            registerReceiver(context, filter);
        }
    }

    public void unregisterReceiver()
    {
        if ( context != null ) {
            unregisterReceiver(context);
        }
    }

    /**
     * Runs when the collector finalizes the receiver; the IllegalArgumentException case above
     * covers a receiver that was already unregistered.
     */
    @Override
    protected void finalize() throws Throwable {
        unregisterReceiver();
        super.finalize();
    }
}

// Stands in for Getui's PushManager (push is not rebuilt): records initialisation and the bound
// alias, and deliverPayload(...) hands a message to the app's GTIntentService from the manifest.
package com.igexin.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private Context context;
    private String alias;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The context given to initialize, or null before it. */
    public Context getInitializedContext() {
        return context;
    }

    /** The alias bound last, or null when none is bound. */
    public String getAlias() {
        return alias;
    }

    public boolean bindAlias(Context context, String alias, String sn) {
        this.alias = alias;
        GTIntentService service = receiver(context);
        if (service != null) {
            service.onReceiveCommandResult(context, new BindAliasCmdMessage(sn, "0"));
        }
        return true;
    }

    public boolean unBindAlias(Context context, String alias, boolean isSelf, String sn) {
        if (alias != null && alias.equals(this.alias)) {
            this.alias = null;
        }
        return true;
    }

    /**
     * Delivers a pass-through message to the GTIntentService subclass declared in the manifest, as
     * a push from the server would. Returns false when none is declared or push is not initialized.
     */
    public boolean deliverPayload(byte[] payload) {
        GTIntentService service = context == null ? null : receiver(context);
        if (service == null) {
            return false;
        }
        service.onReceiveMessageData(context, new GTTransmitMessage(payload));
        return true;
    }

    private static GTIntentService receiver(Context context) {
        PackageInfo info;
        try {
            info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (info.services == null) {
            return null;
        }
        for (ServiceInfo service : info.services) {
            Class<?> cls;
            try {
                cls = Class.forName(service.name, true, context.getClassLoader());
            } catch (ClassNotFoundException e) {
                continue;
            }
            if (GTIntentService.class.isAssignableFrom(cls)) {
                try {
                    return (GTIntentService) cls.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }
}

package incognito;

import org.greenrobot.eventbus.EventBus;

import event.IncognitoChangeEvent;

/**
 * Whether the browser is in incognito (no-trace) mode: new tabs are traceless then, and the tab
 * lists show the traceless tabs. It lasts as long as the process; each change is posted as an
 * IncognitoChangeEvent.
 */
public class IncognitoState {
    private static final IncognitoState INSTANCE = new IncognitoState();

    private volatile boolean incognito;

    public static IncognitoState getInstance() {
        return INSTANCE;
    }

    public boolean isIncognito() {
        return incognito;
    }

    /**
     * Setting the mode it is already in posts nothing.
     */
    public void setIncognito(boolean incognito) {
        if (this.incognito == incognito) {
            return;
        }
        this.incognito = incognito;
        EventBus.getDefault().post(new IncognitoChangeEvent());
    }
}

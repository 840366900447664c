package com.dallalin.bikemanride;

/**
 * The Java side of the native game engine: loads the engine library and hands each call to it.
 */
public class GameBridge
{
    private final GameView view;

    /**
     * Only the view is kept; the activity is not stored.
     */
    public GameBridge(BikeRideActivity activity, GameView view)
    {
        this.view = view;
    }

    /**
     * Loads the engine library and starts the engine on the given data directory. False when the
     * library can't be loaded.
     */
    public boolean loadNativeLibrary(String filesDir)
    {
        try
        {
            // Must succeed before any native method below is called; init runs only after it has.
            System.loadLibrary("bikeengine");
        }
        catch (UnsatisfiedLinkError e)
        {
            // A missing library is reported through the false return rather than thrown on.
            e.printStackTrace();
            return false;
        }
        return init(filesDir);
    }

    public GameView getView()
    {
        return view;
    }

    public void sendUrlBuffer(StringBuilder sb, boolean finished)
    {
        // The buffer is turned into a String before crossing to the engine; sb itself is left as
        // it is.
        sendUrlText(sb.toString(), finished);
    }

    private native boolean init(String dataDir);

    private native void sendUrlText(String data, boolean finished);

    /** Starts the game at path; flags tell where it is (BikeRideActivity.FLAG_DATA_*). */
    public native boolean startGame(String path, int flags);

    /** The running game's handle, 0 when no game runs. */
    public native int getHandle();

    public native void pause();

    public native void resume();

    public native void stop();

    public native void postKeyEvent(int key, int state);

    public native void postPlayerEvent(int x, int y, int type);

    public native void sendGSensorData(String tilt);

    public native void sendUrlFile(String path);
}

/*
 * Boots MicroEmulator's MIDP inside the test JVM with no display, builds the game MIDlet, and
 * reads or writes its private fields by reflection. start() creates the shared Common, emulator
 * context and J2SE device only on its first call. It installs a fresh in-memory record store
 * manager on every call. controller() must come after start(): it swaps RollerBot in as the
 * bridge's current MIDlet and pulls the controller out through get(). Both get() and set() find
 * their field by walking up the class hierarchy.
 */
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.EmulatorContext;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * MicroEmulator's MIDP in the test JVM, without a display: call start() before any game class
 * loads. Each start() also empties the record stores.
 */
public final class Midp {
    /**
     * Null until the first start(), and that null check is what makes the device setup run once
     * per JVM.
     */
    private static Common common;
    /**
     * The MIDlet built by the latest controller() call; ScreenTest passes it to
     * Display.getDisplay.
     */
    public static RollerBot midlet;

    /**
     * Synchronized so two callers cannot both see common as null and build the device twice.
     */
    public static synchronized void start() throws Exception {
        if (common == null) {
            EmulatorContext ctx = new EmulatorContext() {
                final DisplayComponent dc = new NoUiDisplayComponent();
                final InputMethod im = new J2SEInputMethod();
                final DeviceDisplay dd = new J2SEDeviceDisplay(this);
                final FontManager fm = new J2SEFontManager();
                public DisplayComponent getDisplayComponent() { return dc; }
                public InputMethod getDeviceInputMethod() { return im; }
                public DeviceDisplay getDeviceDisplay() { return dd; }
                public FontManager getDeviceFontManager() { return fm; }
                // Midp is in the default package, so a name resolves from the classpath root
                // whether or not it starts with a slash.
                public InputStream getResourceAsStream(String name) { return Midp.class.getResourceAsStream(name); }
                public boolean platformRequest(String url) { return false; }
            };
            common = new Common(ctx);
            J2SEDevice device = new J2SEDevice();
            device.init(ctx);
            // Registers the device process-wide for the MIDP classes that look it up through
            // DeviceFactory.
            DeviceFactory.setDevice(device);
        }
        // Runs on every call: a new MemoryRecordStoreManager holds no stores, so nothing saved by
        // an earlier test survives.
        MemoryRecordStoreManager rms = new MemoryRecordStoreManager();
        rms.init(common);
        common.setRecordStoreManager(rms);
    }

    /**
     * A new MIDlet as the host builds it: its controller and its menu, the controller's root.
     */
    public static MidletController controller() throws Exception {
        // The bridge is cleared before RollerBot is built and pointed at it afterwards, so later
        // lookups see this MIDlet rather than one left by an earlier test.
        MIDletBridge.setCurrentMIDlet(null);
        midlet = new RollerBot();
        MIDletBridge.setCurrentMIDlet(midlet);
        return (MidletController) get(midlet, "controller");
    }

    /**
     * Reads a private field, for state the program keeps to itself.
     */
    public static Object get(Object target, String name) throws Exception {
        Field field = field(target.getClass(), name);
        return field.get(target);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    /**
     * Tries the class and then each superclass in turn, so inherited private fields are found; if
     * a subclass hides a name, its own field wins.
     */
    private static Field field(Class type, String name) throws Exception {
        for (Class c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
            }
        }
        // Reached only when no class up to Object declares the name.
        throw new NoSuchFieldException(name);
    }
}

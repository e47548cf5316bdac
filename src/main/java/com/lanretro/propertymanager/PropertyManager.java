package com.lanretro.propertymanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.content.FileProvider;

import app.core.SafeLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The <code>PropertyManager</code> provides access to properties that may be required for
 * initialization or operation of components. Applications may add their own properties or
 * override default properties.
 *
 * <p>
 * Applications should call {@link PropertyManager#initialize(Context)} on the main thread.
 * Once initialized, components and the application itself may use the PropertyManager to
 * get the property values.
 *
 * <p>
 * Property values are collected as follows:
 * <li>Read the asset files named by manifest meta-data keys starting with com.lanretro.properties
 * <li>Read the asset file named by the com.lanretro.properties.app meta-data key
 * <li>Read the runtime.properties file of PropertyManagerApp, if its signature matches
 * <p>
 * The merged properties are then written to runtime.properties in the files directory.
 */
public class PropertyManager {
    /**
     * Holds only the application context, taken from whatever context is passed to initialize, so
     * this static field keeps no activity alive.
     */
    @SuppressLint("StaticFieldLeak")
	public static Context appContext = null;
    /**
     * Null until initialize has merged every source. It is then assigned once and shared by all
     * callers.
     */
    public static Properties properties;

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public enum FileType {
        ASSET,
        EXTERNAL_URI,
        INTERNAL,
        EXTERNAL
    }

    /**
     * Sources are merged with putAll, so a later source overrides keys from an earlier one:
     * library assets, then the app asset, then the companion app's runtime file. A second call
     * logs and returns without rereading anything.
     */
    public static void initialize( @NonNull Context context) {
        if(Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            throw new RuntimeException("init not called on main thread");
        }
        else if(appContext != null && properties != null) {
            SafeLog.debug("PropertyManager", "PropertyManager is already initialized");
            return;
        }
            
        // properties, assigned only after every source loaded, is the "initialized" flag that the getters
        // check; a null appContext asks for a new start.
        appContext = context.getApplicationContext();
        Properties props = new Properties();

        //Read com.lanretro.properties from manifests
        try {
            Bundle metadata = appContext
                    .getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData;
            if (metadata == null) metadata = new Bundle();
            for (String key : metadata.keySet()) {
                if (key.startsWith("com.lanretro.properties")
                        && (!"com.lanretro.properties.app".equals(key))) {
                    // A meta-data value naming a missing asset makes loadProperties throw, which
                    // aborts initialize.
                    Properties p = loadProperties(metadata.getString(key), FileType.ASSET);
                    props.putAll(p);
                }
            }

            //load app properties
            if (metadata.keySet().contains("com.lanretro.properties.app")) {
                String key = "com.lanretro.properties.app";
                // Loaded after the library defaults so the app's own values win on duplicate keys.
                Properties p = loadProperties(metadata.getString(key), FileType.ASSET);
                props.putAll(p);
            }

            SafeLog.debug("PropertyManager", "default properties read from manifests:" + props);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("self package not found");
        }

        //Read runtime overrides from PropertyManagerApp (if its signature matches)
        int signatureCheck = appContext
                .getPackageManager()
                .checkSignatures(
                        appContext.getPackageName(),
                        "com.lanretro.propertymanagerapp");
        // Overrides are read only when both packages carry the same signing certificate. Any other
        // result is just logged and the defaults stand.
        if (PackageManager.SIGNATURE_MATCH == signatureCheck) {
            StringBuilder instanceFile = new StringBuilder(appContext.getFilesDir().getAbsolutePath());
            String packageName = appContext.getPackageName();
            // The path has the form <filesDir>/properties/<packageName>/runtime.properties, for
            // example files/properties/com.example/runtime.properties.
            instanceFile.append(File.separator).append("properties").append(File.separator).append(packageName);
            instanceFile.append(File.separator).append("runtime.properties");
            String filePath = instanceFile.toString();
            File fileContainingUri = new File(filePath);

            try {
                // FileProvider maps the file to a content URI under the companion app's authority.
                // A SecurityException only skips the overrides. A URI that cannot be opened makes
                // loadProperties throw instead.
                Uri stringContainingUri = FileProvider.getUriForFile(appContext, "com.lanretro.propertymanagerapp.FilesProvider", fileContainingUri);
                String androidLocation = stringContainingUri.toString();
                Properties p = loadProperties(androidLocation, FileType.EXTERNAL_URI);
                props.putAll(p);
                SafeLog.debug("PropertyManager", "properties read from PropertyManagerApp:" + props);
            } catch (SecurityException e) {
                SafeLog.error("PropertyManager", new StringBuilder("security exception occurred while calling getUriForFile").append(e.getMessage()).toString());
            }
        } else {
            SafeLog.debug("PropertyManager", "signature do not match " + signatureCheck);
        }

        //sets the internal props
        properties = props;

        // Persist the merged properties to runtime.properties in the files directory
        StringBuilder file = new StringBuilder();
        // This output path, <filesDir>/runtime.properties, differs from the per-package path read
        // above. A failed write is only logged, and the in-memory values remain valid.
        file.append(appContext.getFilesDir());
        file.append(File.separator).append("runtime.properties");
        String filePath = file.toString();
        OutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            props.store(out, "");
        } catch (IOException ex) {
            SafeLog.error("PropertyManager", "exception occured while writing " + filePath + " file " + ex.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ioex) {
                    SafeLog.error("PropertyManager", new StringBuilder("exception occured while closing ").append(filePath).append(" file ").append(ioex.getMessage()).toString());
                }
            }
        }
    }

    /**
     * Any IOException while opening or reading becomes a RuntimeException carrying the path, so
     * callers get either a complete Properties or an exception. Errors while closing are only
     * logged.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static Properties loadProperties(String path, FileType pathType){
        Properties prop = new Properties();
        InputStream input = null;
        try {
            switch (pathType) {
                case ASSET:
                    // The path is relative to the assets root.
                    input = appContext.getAssets().open(path);
                    break;
                case EXTERNAL_URI:
                    // The path must be a URI string, such as a content URI.
                    input = appContext.getContentResolver().openInputStream(Uri.parse(path));
                    break;
                case INTERNAL:
                    // The path is a bare file name in the app's private files directory and may
                    // not contain path separators.
                    input = appContext.openFileInput(path);
                    break;
                case EXTERNAL:
                    // The path is a plain filesystem path.
                    input = new FileInputStream(path);
                    break;
            }
            prop.load(input);
        } catch (IOException ex) {
            throw new RuntimeException("properties file does not exists:" + path);
        } finally{
            if(input != null){
                try {
                    input.close();
                } catch (IOException e) {
                    SafeLog.warn("PropertyManager", "error  occured while closing file input stream " + path);
                }
            }
        }

        return prop;
    }
    
    /**
     * Returns all the property values
     * 
     * @return Properties 
     *   All property values
     * @throws IllegalStateException
     *   in case the PropertyManager is not initialized by calling initialize(...) method.
     */
    public @NonNull Properties getProperties() {
    	if(properties == null) {
    		throw new IllegalStateException("PropertyManager not initialized");
    	}
    	
    	// This returns the shared instance rather than a copy, so changes made by a caller are
    	// seen by every other caller.
    	return properties;
    }
    
    /**
     * Returns the property value for the given key
     * 
     * @param key
     *   E.g, App Version
     * @return Property value
     *   The property value corresponding to key or null
     * @throws IllegalStateException
     *   in case the PropertyManager is not initialized by calling initialize(...) method.
     */
    public @Nullable String getProperty(@NonNull String key) {
    	if(properties == null) {
    		throw new IllegalStateException("PropertyManager not initialized");
    	}
    	
		// Returns null when no source defined the key.
		return properties.getProperty(key);
    }

    /**
     * Get the user agent string for product, which consists of product name,
     * product version and os version
     * <p>
     * The generated user agent string is in the format:
     *     &lt;product.name&gt;/&lt;product.version&gt;/Android/&lt;os.version&gt;
     * or
     *     Unknown/Unknown/Android/&lt;os.version&gt;
     * <p>
     * Application should set up useragent.productname in properties file
     * in order for user agent string to be correctly generated.
     * <p>
     * Fall back to "Unknown" strings in case package manager can't find product
     * version information.
     * <p>
     *
     * @return String for the user agent
     * @throws IllegalStateException
     *   in case the PropertyManager is not initialized by calling initialize(...) method.
     */
    public @NonNull String getUserAgent() {
        if (properties == null) {
            throw new IllegalStateException("PropertyManager not initialized");
        }

        String appVersion;
        try {
            PackageInfo pInfo = appContext.getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), 0);
            appVersion = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            SafeLog.error("PropertyManager", new StringBuilder("Cannot get package name ").append(e.getMessage()).toString());
            appVersion = "Unknown";
        }
        // For example, useragent.productname=Foo with versionName 2.1.0 on Android 13 gives
        // "Foo/2.1.0/Android/13".
        return String.format("%s/%s/Android/%s",
                properties.getProperty("useragent.productname", "Unknown"),
                appVersion,
                Build.VERSION.RELEASE);
    }
}

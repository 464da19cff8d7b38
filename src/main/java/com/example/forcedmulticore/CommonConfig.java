/*
 * Fills the mod's settings from a properties file by reflection over the declared fields. load()
 * sets each field whose key is present and parses, logs and keeps the default for one that does
 * not, then writes every field's value back and saves, so a missing or partial file comes out
 * complete; a read, write or reflection failure is logged and the values set so far are returned.
 */
package com.example.forcedmulticore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Properties;

// Each field is a key of the same name in the config file; the values here are the defaults.
final class CommonConfig {

    boolean enabled = true;
    int workerThreads = 0;
    int maxWorkerThreads = 4;
    boolean parallelEntityAnalysis = true;
    int analysisIntervalTicks = 100;
    int maxEntitiesPerAnalysis = 4096;
    int entityBatchSize = 256;
    boolean entityPressureGuard = true;
    int entityPressureIntervalTicks = 200;
    int entityWarningThreshold = 3000;
    int entityEmergencyThreshold = 6000;
    boolean autoCleanupLooseEntities = false;
    int maxAutoCleanupPerPass = 1000;
    int manualCleanupLimit = 5000;

    static CommonConfig defaults() {
        return new CommonConfig();
    }

    static CommonConfig load(File file) {
        CommonConfig config = new CommonConfig();
        Properties properties = new Properties();
        try {
            if (file.isFile()) {
                try (FileInputStream in = new FileInputStream(file)) {
                    properties.load(in);
                }
            }
            // Only int and boolean fields are handled: parse treats every non-int type as boolean,
            // so a field of another type would fail to set and be logged as not parsing.
            for (Field field : CommonConfig.class.getDeclaredFields()) {
                String value = properties.getProperty(field.getName());
                try {
                    if (value != null) {
                        // NumberFormatException from Integer.valueOf is an
                        // IllegalArgumentException, so a value like abc reaches the same catch and
                        // workerThreads=abc keeps 0.
                        field.set(config, parse(field.getType(), value.trim()));
                    }
                } catch (IllegalArgumentException e) {
                    MultiCoreHelperLegacy.LOGGER.warn("[{}] Config {}={} does not parse; keeping {}",
                            MultiCoreHelperLegacy.MOD_NAME, field.getName(), value, field.get(config));
                }
                // Written back so the file always lists every key.
                properties.setProperty(field.getName(), String.valueOf(field.get(config)));
            }
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Keys in the file that match no field were loaded into the same Properties, so
                // they are written back too.
                properties.store(out, MultiCoreHelperLegacy.MOD_NAME);
            }
        } catch (IOException | ReflectiveOperationException e) {
            MultiCoreHelperLegacy.LOGGER.warn("[{}] Config {} not read or written: {}",
                    MultiCoreHelperLegacy.MOD_NAME, file, e);
        }
        return config;
    }

    private static Object parse(Class<?> type, String value) {
        if (type == int.class) {
            return Integer.valueOf(value);
        }
        if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
            throw new IllegalArgumentException(value);
        }
        return Boolean.valueOf(value);
    }
}

package com.pridatia.cameraselfie;

import android.system.Os;
import android.system.OsConstants;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowOs;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Gives android.system.Os real dup/lseek on the JVM host, and keeps a descriptor usable after a
 * stream on it was closed (on Android such streams do not own the descriptor), as
 * ExifInterface(FileDescriptor).saveAttributes needs.
 */
@Implements(Os.class)
public class ShadowFdOs {
    private static final Map<FileDescriptor, String> PATHS = new WeakHashMap<>();

    private static Field field(String name) throws Exception {
        Field f = FileDescriptor.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The file behind fd; reopened into the same object if a stream has closed it. */
    private static synchronized String path(FileDescriptor fd) throws Exception {
        if (fd.valid()) {
            PATHS.put(fd, Files.readSymbolicLink(Paths.get("/proc/self/fd/" + field("fd").getInt(fd))).toString());
        } else if (PATHS.containsKey(fd)) {
            FileDescriptor fresh = new RandomAccessFile(PATHS.get(fd), "rw").getFD();
            Method unregister = FileDescriptor.class.getDeclaredMethod("unregisterCleanup");
            unregister.setAccessible(true);
            unregister.invoke(fresh); // fd now owns the number; fresh must not close it when collected
            field("fd").setInt(fd, field("fd").getInt(fresh));
            field("closed").setBoolean(fd, false);
            field("parent").set(fd, null);
            field("otherParents").set(fd, null);
        }
        return PATHS.get(fd);
    }

    @Implementation
    protected static FileDescriptor dup(FileDescriptor fd) throws Exception {
        return new RandomAccessFile(path(fd), "r").getFD();
    }

    @Implementation
    protected static long lseek(FileDescriptor fd, long offset, int whence) throws Exception {
        path(fd);
        FileChannel ch = new FileInputStream(fd).getChannel();
        long pos = offset + (whence == OsConstants.SEEK_SET ? 0 : whence == OsConstants.SEEK_CUR ? ch.position() : ch.size());
        ch.position(pos);
        return pos;
    }

    @Implementation
    protected static long sysconf(int name) throws Exception {
        Method m = ShadowOs.class.getDeclaredMethod("sysconf", int.class);
        m.setAccessible(true);
        return (long) m.invoke(null, name);
    }
}

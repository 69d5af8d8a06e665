/*
 * Finds which of the app's processes is running by reading the kernel's command line for the
 * current pid and cutting the name at ':', so callers can branch per process.
 */
package code.solution.base.command;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class ProcessManager {

    /**
     * 获取当前进程名中 ':' 之后的后缀（含 ':'），主进程返回空串
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        BufferedReader reader = null;
        FileInputStream fin = null;
        InputStreamReader isr = null;
        if (TextUtils.isEmpty(processName)) {
            File input = new File(new StringBuilder().append("/proc/").append(pid).append("/cmdline").toString());
            try {
                fin = new FileInputStream(input);
                isr = new InputStreamReader(fin);
                reader = new BufferedReader(isr);
                // cmdline separates arguments with NUL bytes rather than newlines, so this one
                // line holds all of them, and cutting at the first NUL keeps only the name.
                // readLine returns null for an empty file, which the check below allows for.
                processName = reader.readLine();
                if (processName != null && processName.indexOf('\0') >= 0) {
                    processName = processName.substring(0, processName.indexOf('\0'));
                }
            } catch (IOException e) {
                // On a read failure processName stays empty, so the result is the empty string,
                // the same as for the main process.
                e.printStackTrace();
            } finally {
                // Each close has its own try, so one failing close does not skip the others.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (isr != null) {
                    try {
                        isr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(processName)) {
            // For example, com.app:push splits into com.app and push, giving :push, while com.app
            // has no ':' and gives the empty string. Only the second segment is kept, so a:b:c
            // gives :b.
            String[] pn = processName.split(":");
            processName = pn.length > 1 ? ":" + pn[1] : "";
        } else {
            processName = "";
        }
        return processName;
    }
}

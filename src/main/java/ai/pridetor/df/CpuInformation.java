package ai.pridetor.df;

import ai.pridetor.utils.Utils;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** CPU details from Build, the JVM and the kernel files under /proc and /sys. */
public class CpuInformation {

    public static final String CPU_INFO_PATH = "/proc/cpuinfo";
    public static final String CPU_STAT_PATH = "/proc/stat";
    public static final String CPU_GOVERNOR_PATH = "/sys/devices/system/cpu/cpu%d/cpufreq/scaling_governor";
    /** Time between the two /proc/stat samples of getCpuUsageInPercentage. */
    public static final long CPU_SAMPLE_MILLIS = 100;

    public final Context context;

    public CpuInformation(Context context) {
        this.context = context;
    }

    /** The system on chip as "manufacturer model" from API 31, else (or when unknown) Build.HARDWARE. */
    public String getSOC() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && Build.SOC_MODEL != null && !Build.SOC_MODEL.isEmpty() && !Build.UNKNOWN.equals(Build.SOC_MODEL)) {
            return (Build.SOC_MANUFACTURER + " " + Build.SOC_MODEL).trim();
        }
        return Build.HARDWARE != null ? Build.HARDWARE : "";
    }

    /** The "Hardware", else "Processor", else "model name" value of /proc/cpuinfo; "" when none. */
    public String getProcessor() {
        List<String> lines = readLines(CPU_INFO_PATH);
        for (String key : new String[]{"Hardware", "Processor", "model name"}) {
            String value = findValue(lines, key);
            if (!value.isEmpty()) return value;
        }
        return "";
    }

    /** The supported ABIs, most preferred first, joined with ", ". */
    public String getCpuAbi() {
        return Build.SUPPORTED_ABIS != null ? String.join(", ", Build.SUPPORTED_ABIS) : "";
    }

    /** The first BogoMIPS value of /proc/cpuinfo, "" when there is none. */
    public String getBogoMIPS() {
        // ARM kernels write "BogoMIPS", x86 kernels "bogomips".
        List<String> lines = readLines(CPU_INFO_PATH);
        String value = findValue(lines, "BogoMIPS");
        return value.isEmpty() ? findValue(lines, "bogomips") : value;
    }

    /** The frequency governor of one core, e.g. "schedutil"; "" when the file is absent or unreadable. */
    public String getCPUGovernor(int core) {
        List<String> lines = readLines(String.format(Locale.ENGLISH, CPU_GOVERNOR_PATH, core));
        return lines.isEmpty() ? "" : lines.get(0).trim();
    }

    public String getCpuArchitecture() {
        return System.getProperty("os.arch", "");
    }

    public int getCpuNumOfCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Busy share of all CPU time between two /proc/stat samples CPU_SAMPLE_MILLIS apart. Apps
     * cannot read /proc/stat from Android 8, and then Utils.calculateCpuUsagePercentage gets a
     * zero total and gives its fallback.
     */
    public int getCpuUsageInPercentage() {
        long[] first = readCpuTimes();
        try {
            Thread.sleep(CPU_SAMPLE_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        long[] second = readCpuTimes();
        if (first == null || second == null) {
            return Utils.calculateCpuUsagePercentage(0, 0);
        }
        long total = second[0] - first[0];
        long idle = second[1] - first[1];
        return Utils.calculateCpuUsagePercentage((int) (total - idle), (int) total);
    }

    /**
     * {total, idle} jiffies from the "cpu" line of /proc/stat: total sums user, nice, system,
     * idle, iowait, irq, softirq and steal; idle is idle plus iowait. Null when unreadable.
     */
    public long[] readCpuTimes() {
        List<String> lines = readLines(CPU_STAT_PATH);
        if (lines.isEmpty() || !lines.get(0).startsWith("cpu ")) return null;
        String[] fields = lines.get(0).trim().split("\\s+");
        long total = 0;
        try {
            for (int i = 1; i < fields.length && i <= 8; i++) {
                total += Long.parseLong(fields[i]);
            }
            long idle = Long.parseLong(fields[4]) + (fields.length > 5 ? Long.parseLong(fields[5]) : 0);
            return new long[]{total, idle};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The value after ':' of the first "key : value" line with exactly this key; "" when none.
     * Case matters: every core also has a "processor : N" line that is not "Processor".
     */
    public static String findValue(List<String> lines, String key) {
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equals(key)) {
                return line.substring(colon + 1).trim();
            }
        }
        return "";
    }

    /** The lines of a text file, empty when it is absent or unreadable. */
    public static List<String> readLines(String path) {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException | SecurityException e) {
            // Absent or not readable: the caller gets its "" fallback.
        }
        return lines;
    }
}

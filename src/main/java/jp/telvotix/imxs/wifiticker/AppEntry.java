package jp.telvotix.imxs.wifiticker;

/**
 * One target that the notification's tap can open, as a package and class name pair.
 */
class AppEntry {

    private final String packageName;
    private final String className;
    private final String label;
    private boolean checked;

    AppEntry(String packageName, String className, String label) {
        this.packageName = packageName;
        this.className = className;
        this.label = label;
    }

    String getPackageName() {
        return packageName;
    }

    String getClassName() {
        return className;
    }

    String getLabel() {
        return label;
    }

    boolean isChecked() {
        return checked;
    }

    void setChecked(boolean checked) {
        this.checked = checked;
    }
}

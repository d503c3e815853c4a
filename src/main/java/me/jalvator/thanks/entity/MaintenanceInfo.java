package me.jalvator.thanks.entity;

/**
 * Maintenance notice from common/maintenance_chk. maintenance_type "1" blocks the app with title and
 * message; any other value means no maintenance.
 */
public class MaintenanceInfo {
    private String maintenance_type;
    private String title;
    private String message;

    public String getMaintenance_type() {
        return maintenance_type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}

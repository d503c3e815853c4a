/*
 * Wraps one MaintenanceResult under the name result.
 */
package me.jalvator.thanks.entity;

public class MaintenanceResponse {
    private MaintenanceResult result;
    public MaintenanceResult getResult() {
        return result;
    }
    public void setResult(MaintenanceResult result) {
        this.result = result;
    }
}

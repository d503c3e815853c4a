/*
 * Declares one no-argument callback, ResumeData, for implementers to supply.
 */
package me.jalvator.thanks.adapter;

public interface ChangeTeamHandler {
    void ResumeData();
}

package me.jalvator.thanks.entity;

/**
 * Result of members/profile; list holds the member's profile.
 */
public class ProfileResult extends ListResult<Assistant> {
}

// Stands in for Getui's GTNotificationMessage: the type of a notification message.
package com.igexin.sdk.message;

public class GTNotificationMessage {
}

package com.galtevex.weyiandroid.services;

/**
 * Type of NotificationService's pendingCheck field. The service holds the field but never sets or
 * reads it; the connection checks run through LooperThread, SocketCheckHandler and the alarm, so
 * this type carries no members.
 */
class PendingCheck {
}

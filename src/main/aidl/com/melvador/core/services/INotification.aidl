package com.melvador.core.services;

interface INotification {
    List<String> getMessages();
}

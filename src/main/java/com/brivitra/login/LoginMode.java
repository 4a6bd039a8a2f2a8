/*
 * How a login is carried out: against the server (Default), or offline against the stored
 * account (ForcedOffline, chosen with the offline-login checkbox).
 */
package com.brivitra.login;

public enum LoginMode
{
    Default,
    ForcedOffline
}

package ru.evritro.mobilewallet.se.model;

parcelable IStringArray;

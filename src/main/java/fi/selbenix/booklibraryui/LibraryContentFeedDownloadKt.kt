package fi.selbenix.booklibraryui

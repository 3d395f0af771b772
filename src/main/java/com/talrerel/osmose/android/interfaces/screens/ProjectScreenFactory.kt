package com.talrerel.osmose.android.interfaces.screens

/** The screen that hosts the project screens of a project controller. */
interface ProjectScreenFactory

package com.bridabex.android.database

// Marker interface implemented by the Actions companion
interface ActionColumns

/*
 * Declares an empty public class that has no fields, constructors or methods.
 */
package com.miverio.photo_manager.core.entity;

public class AssetEntity_$$ExternalSynthetic0 {}

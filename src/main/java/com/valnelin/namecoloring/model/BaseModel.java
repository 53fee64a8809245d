/*
 * Empty abstract base type that ArtItem extends; it declares no members.
 */
package com.valnelin.namecoloring.model;

public abstract class BaseModel {

}

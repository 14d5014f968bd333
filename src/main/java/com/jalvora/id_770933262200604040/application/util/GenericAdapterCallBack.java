/*
 * Marker interface with no methods, so implementing it adds no behavior.
 */
package com.jalvora.id_770933262200604040.application.util;

public interface GenericAdapterCallBack
{
}

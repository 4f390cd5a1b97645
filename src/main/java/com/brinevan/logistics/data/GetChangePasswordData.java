/*
 * Adds no fields: only BaseData's result and errorstr are carried.
 */
package com.brinevan.logistics.data;

public class GetChangePasswordData extends BaseData {
}

/*
 * Declares an empty class that has no members or behavior.
 */
package com.valvoto.bahar_ul_islam.data

class ResponseModel {
}

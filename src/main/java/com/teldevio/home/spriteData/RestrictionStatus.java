/*
 * Models one restriction's status record and converts it to and from JSON with the gson instance
 * inherited from DBData, either one object at a time or across a JSONArray. Equality and hashing
 * use the same four fields, so instances behave consistently as keys in hash-based collections.
 */
package com.teldevio.home.spriteData;

import com.teldevio.home.exception.SpriteException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RestrictionStatus extends DBData {
	public String restriction_type;
	public int restriction_id;
	/**
	 * Starts as SYS_MAYBE, so a JSON payload without a status field keeps this value after gson
	 * parsing.
	 */
	public Regulation.RegulationStatus status = Regulation.RegulationStatus.SYS_MAYBE;
	public String toJson() {
		return gson.toJson(this);
	}

	public static RestrictionStatus fromJson(String jsonStr) {
		return gson.fromJson(jsonStr, RestrictionStatus.class);
	}

	/**
	 * Each element is turned back into a string and parsed through fromJson. If getJSONObject
	 * throws, the stack trace is printed and the list built so far is returned, so later elements
	 * are lost.
	 */
	public static List<RestrictionStatus> fromJsonArray(JSONArray jsonArray) {
		List<RestrictionStatus> restrictionStatusList = new ArrayList<>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				restrictionStatusList.add(RestrictionStatus.fromJson(jsonArray.getJSONObject(i).toString()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return restrictionStatusList;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		RestrictionStatus that = (RestrictionStatus) o;

		if (id != that.id) return false;
		if (restriction_id != that.restriction_id) return false;
		if (restriction_type != null ? !restriction_type.equals(that.restriction_type) : that.restriction_type != null)
			return false;
		return status == that.status;

	}

	@Override
	public int hashCode() {
		// Hashes id, restriction_type, restriction_id and status, the same fields equals compares,
		// using 0 for a null type or status.
		int result = id;
		result = 31 * result + (restriction_type != null ? restriction_type.hashCode() : 0);
		result = 31 * result + restriction_id;
		result = 31 * result + (status != null ? status.hashCode() : 0);
		return result;
	}

	@Override
	public void validate() throws SpriteException {
		//ignore
	}

	@Override
	public String toString() {
		return "RestrictionStatus{" +
				"id=" + id +
				", restriction_type='" + restriction_type + '\'' +
				", restriction_id=" + restriction_id +
				", status=" + status +
				'}';
	}
}

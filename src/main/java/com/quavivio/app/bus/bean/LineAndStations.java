/*
 * Keeps three lists: Line entries, Station entries and an untyped objects list. getAll merges them
 * into one new list, add appends another instance's merged entries onto objects, and clear empties
 * all three in place. Line and Station are inner classes whose equals and hashCode compare field
 * values, so equal entries match in List.contains or a HashSet.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class LineAndStations implements Serializable {
	private static final long serialVersionUID = 5654810233460194614L;

	private ArrayList<Line> line;
	private ArrayList<Station> station;
	/**
	 * Holds entries of any type, and the shown code creates it only in add, when it is still null.
	 */
	private ArrayList<Object> objects;

	/**
	 * Builds a fresh list on every call in the order lines, stations, objects, skipping any list
	 * that is null. For example, 2 lines, no station list and 1 object give [line1, line2,
	 * object1]. The returned list is new, so editing it leaves this object alone, but the elements
	 * themselves are shared.
	 */
	public ArrayList<Object> getAll() {
		ArrayList<Object> objs = new ArrayList<Object>();
		if (line != null) {
			objs.addAll(line);
		}
		if (station != null) {
			objs.addAll(station);
		}
		if (objects != null) {
			objs.addAll(objects);
		}
		return objs;
	}

	public ArrayList<Line> getLine() {
		return line;
	}

	public void setLine(ArrayList<Line> line) {
		this.line = line;
	}

	public ArrayList<Station> getStation() {
		return station;
	}

	public void setStation(ArrayList<Station> station) {
		this.station = station;
	}

	public ArrayList<Object> getObjects() {
		return objects;
	}

	public void setObjects(ArrayList<Object> objects) {
		this.objects = objects;
	}

	/**
	 * 线路
	 */
	public class Line implements Serializable {

		private static final long serialVersionUID = -8827255317238127453L;

		private String begin_time;
		private int dir;
		private String end_station;
		private String end_time;
		private String id;
		private int isopen;
		private String line_name;
		private String price;
		private String start_station;
		/**
		 * Not used by toString or equals, so two Line objects that differ only in line_type
		 * compare equal.
		 */
		private int line_type;//线路类型

		public String getBegin_time() {
			return begin_time;
		}

		public void setBegin_time(String begin_time) {
			this.begin_time = begin_time;
		}

		public int getDir() {
			return dir;
		}

		public void setDir(int dir) {
			this.dir = dir;
		}

		public String getEnd_station() {
			return end_station;
		}

		public void setEnd_station(String end_station) {
			this.end_station = end_station;
		}

		public String getEnd_time() {
			return end_time;
		}

		public void setEnd_time(String end_time) {
			this.end_time = end_time;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public int getIsopen() {
			return isopen;
		}

		public void setIsopen(int isopen) {
			this.isopen = isopen;
		}

		public String getLine_name() {
			return line_name;
		}

		public void setLine_name(String line_name) {
			this.line_name = line_name;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getStart_station() {
			return start_station;
		}

		public void setStart_station(String start_station) {
			this.start_station = start_station;
		}

		public void setLine_type(int line_type) {
			this.line_type = line_type;
		}

		public int getLine_type() {
			return line_type;
		}

		@Override
		public String toString() {
			return "Line [begin_time=" + begin_time + ", dir=" + dir + ", end_station=" + end_station + ", end_time=" + end_time + ", id=" + id + ", isopen="
					+ isopen + ", line_name=" + line_name + ", price=" + price + ", start_station=" + start_station + "]";
		}

		/**
		 * The getClass check means only objects of exactly this class can match. String fields are
		 * compared null-safely, with two nulls counting as equal, while dir and isopen are
		 * compared by value. The first difference returns false.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Line other = (Line) obj;
			if (begin_time == null) {
				if (other.begin_time != null)
					return false;
			} else if (!begin_time.equals(other.begin_time))
				return false;
			if (dir != other.dir)
				return false;
			if (end_station == null) {
				if (other.end_station != null)
					return false;
			} else if (!end_station.equals(other.end_station))
				return false;
			if (end_time == null) {
				if (other.end_time != null)
					return false;
			} else if (!end_time.equals(other.end_time))
				return false;
			if (id == null) {
				if (other.id != null)
					return false;
			} else if (!id.equals(other.id))
				return false;
			if (isopen != other.isopen)
				return false;
			if (line_name == null) {
				if (other.line_name != null)
					return false;
			} else if (!line_name.equals(other.line_name))
				return false;
			if (price == null) {
				if (other.price != null)
					return false;
			} else if (!price.equals(other.price))
				return false;
			if (start_station == null) {
				if (other.start_station != null)
					return false;
			} else if (!start_station.equals(other.start_station))
				return false;
			return true;
		}

		/**
		 * Uses the same fields as equals, so line_type is left out.
		 */
		@Override
		public int hashCode() {
			// Combines the fields with the usual 31-multiplier scheme. Int overflow simply wraps,
			// and equal objects still get the same result.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((begin_time == null) ? 0 : begin_time.hashCode());
			result = prime * result + dir;
			result = prime * result + ((end_station == null) ? 0 : end_station.hashCode());
			result = prime * result + ((end_time == null) ? 0 : end_time.hashCode());
			result = prime * result + ((id == null) ? 0 : id.hashCode());
			result = prime * result + isopen;
			result = prime * result + ((line_name == null) ? 0 : line_name.hashCode());
			result = prime * result + ((price == null) ? 0 : price.hashCode());
			result = prime * result + ((start_station == null) ? 0 : start_station.hashCode());
			return result;
		}
	}

	/**
	 * 站点
	 */
	public class Station implements Serializable {

		private static final long serialVersionUID = -5589896172031994704L;

		private String name;
		private int num;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getNum() {
			return num;
		}

		public void setNum(int num) {
			this.num = num;
		}

		@Override
		public String toString() {
			return "Station [name=" + name + ", num=" + num + "]";
		}

		/**
		 * Two stations match when name (null-safe) and num are both equal. For example, ("A", 3)
		 * equals ("A", 3) but not ("A", 4).
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Station other = (Station) obj;
			if (name == null) {
				if (other.name != null)
					return false;
			} else if (!name.equals(other.name))
				return false;
			if (num != other.num)
				return false;
			return true;
		}

		@Override
		public int hashCode() {
			// Uses the same two fields as equals, so equal stations share a hash code.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			result = prime * result + num;
			return result;
		}

	}

	/**
	 * Empties each non-null list instead of dropping it. Lists a caller obtained from the getters
	 * are emptied too, and a later getAll returns an empty list.
	 */
	public void clear() {
		if (line != null) {
			line.clear();
		}
		if (station != null) {
			station.clear();
		}
		if (objects != null) {
			objects.clear();
		}
	}

	/**
	 * A null argument is ignored. Otherwise r's lines, stations and objects are flattened into
	 * this instance's objects list, not into line or station. For example, if r has 2 stations and
	 * 1 object, objects grows by 3 and getLine is unchanged. Because getAll copies first, a.add(a)
	 * appends one copy of a's entries.
	 */
	public void add(LineAndStations r) {
		if (r != null) {
			if (objects == null) {
				objects = new ArrayList<Object>();
			}
			objects.addAll(r.getAll());
		}
	}
}

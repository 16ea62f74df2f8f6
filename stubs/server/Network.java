// Replacement for the app's server and Google's map web services, used by the tests and the
// launcher: the transport network of network.json (providers, lines with timetables, stops, points
// of interest, streets, events, users, service messages) and the answers computed from it.
package stubserver;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Network
{
	/** The encrypted methods; Login is the plain one. */
	static final Set<String> METHODS = Set.of("GetAndroidStartMessagesCr", "ReadMessageCr",
			"GetAllProvidersNameWithMsgCr", "GetAllLinesByProviderWithMsg2Cr", "GetAllStopsByLineSortedWithMsgCr",
			"GetAllNearStopsCr", "GetAllNearPOIsCr", "LoadStopsByWordWithLimitCr", "LoadPOIsByWordCr",
			"GetStopTimesRTWithMsg2Cr", "CalculateTripWithMsg2Cr", "GetEventByKeywordCr");

	// Place.TypeOfPlace ordinals
	private static final int STOP = 1, POI = 2;
	private static final int STOP_LIMIT = 20, NEXT_PASSINGS = 2;
	/** Metres walked to or from a stop at most, and in a minute. */
	private static final double WALK_RADIUS = 1000, WALK_SPEED = 80;
	private static final long MINUTE = 60000, DAY = 1440 * MINUTE;
	private static final ZoneId ZONE = ZoneId.systemDefault();

	private final JSONObject data;
	private final Map<String, Spot> stops = new LinkedHashMap<String, Spot>();
	private final List<Spot> pois = new ArrayList<Spot>();
	private final Map<String, Line> lines = new LinkedHashMap<String, Line>();
	private final List<Street> streets = new ArrayList<Street>();
	/** Ticket -> ids of the messages it has read. */
	private final Map<String, Set<Integer>> read = new ConcurrentHashMap<String, Set<Integer>>();
	private final AtomicLong tickets = new AtomicLong(System.currentTimeMillis());

	/** A stop, a point of interest, or a place a request names. */
	record Spot(String name, String code, int type, double lat, double lng, String provider)
	{
		JSONObject json() throws JSONException
		{
			return new JSONObject().put("Name", name).put("Code", code).put("Type", type).put("CoordX", lat)
					.put("CoordY", lng).put("Provider", provider);
		}
	}

	/** A line: its stops one way (the return runs them backwards) and its timetable, in minutes. */
	record Line(String name, String provider, List<Spot> go, List<Spot> back, int first, int last, int every,
			int between)
	{
		List<Spot> way(int direction)
		{
			return direction == 0 ? go : back;
		}
	}

	/** One departure of a line from the first stop of its way, numbered within its day. */
	record Run(long time, int number)
	{
	}

	record Street(String name, String area, double lat, double lng)
	{
		String address()
		{
			return name + ", " + area + ", Portugal";
		}
	}

	Network(Path file) throws IOException, JSONException
	{
		data = new JSONObject(Files.readString(file));
		JSONArray list = data.getJSONArray("stops");
		for (int i = 0; i < list.length(); i++)
		{
			JSONObject o = list.getJSONObject(i);
			String code = o.getString("code");
			stops.put(code, new Spot(o.getString("name"), code, STOP, o.getDouble("lat"), o.getDouble("lng"),
					code.substring(0, code.indexOf('_'))));
		}
		list = data.getJSONArray("pois");
		for (int i = 0; i < list.length(); i++)
		{
			JSONObject o = list.getJSONObject(i);
			pois.add(new Spot(o.getString("name"), o.getString("code"), POI, o.getDouble("lat"), o.getDouble("lng"), ""));
		}
		list = data.getJSONArray("lines");
		for (int i = 0; i < list.length(); i++)
		{
			JSONObject o = list.getJSONObject(i);
			String name = o.getString("name");
			List<Spot> go = new ArrayList<Spot>();
			for (int j = 0; j < o.getJSONArray("stops").length(); j++)
			{
				go.add(stops.get(o.getJSONArray("stops").getString(j)));
			}
			List<Spot> back = new ArrayList<Spot>(go);
			Collections.reverse(back);
			lines.put(name, new Line(name, name.substring(0, name.indexOf('_')), go, back, minutes(o.getString("first")),
					minutes(o.getString("last")), o.getInt("every"), o.getInt("between")));
		}
		list = data.getJSONArray("streets");
		for (int i = 0; i < list.length(); i++)
		{
			JSONObject o = list.getJSONObject(i);
			streets.add(new Street(o.getString("name"), o.getString("area"), o.getDouble("lat"), o.getDouble("lng")));
		}
	}

	Object call(String method, String payload, String base) throws Exception
	{
		JSONObject in = method.equals("GetAllProvidersNameWithMsgCr") ? null : new JSONObject(payload);
		switch (method)
		{
			case "GetAndroidStartMessagesCr":
				return startMessages(Long.toString(Long.parseLong(in.getString("ticket"))));
			case "ReadMessageCr":
				return readMessages(in.getString("ticket"), new JSONArray(in.getString("msgIds")));
			case "GetAllProvidersNameWithMsgCr":
				return providers();
			case "GetAllLinesByProviderWithMsg2Cr":
				return lines(in.getString("provider"));
			case "GetAllStopsByLineSortedWithMsgCr":
				return stopsOfLine(known(lines, in.getString("line")));
			case "GetAllNearStopsCr":
				return near(stops.values(), in);
			case "GetAllNearPOIsCr":
				return near(pois, in);
			case "LoadStopsByWordWithLimitCr":
				return search(stops.values(), in.getString("word"), STOP_LIMIT);
			case "LoadPOIsByWordCr":
				return search(pois, in.getString("word"), Integer.MAX_VALUE);
			case "GetStopTimesRTWithMsg2Cr":
				return stopTimes(known(stops, in.getString("stopCode")), System.currentTimeMillis());
			case "CalculateTripWithMsg2Cr":
				return trips(in, System.currentTimeMillis());
			default:
				return event(in.getString("keyword"), base);
		}
	}

	private static <T> T known(Map<String, T> map, String key)
	{
		T value = map.get(key);
		if (value == null)
		{
			throw new IllegalArgumentException("Unknown: " + key);
		}
		return value;
	}

	JSONObject login(JSONObject credentials) throws Exception
	{
		JSONArray users = data.getJSONArray("users");
		int result = -1;
		for (int i = 0; i < users.length(); i++)
		{
			JSONObject user = users.getJSONObject(i);
			byte[] md5 = MessageDigest.getInstance("MD5").digest(user.getString("password").getBytes(StandardCharsets.UTF_8));
			if (user.getString("username").equals(credentials.getString("username"))
					&& String.format("%032x", new BigInteger(1, md5)).equalsIgnoreCase(credentials.getString("password")))
			{
				result = i;
			}
		}
		return new JSONObject().put("result", result);
	}

	// ----- messages -----

	private JSONArray messages(Predicate<JSONObject> which) throws JSONException
	{
		JSONArray all = data.getJSONArray("messages"), result = new JSONArray();
		for (int i = 0; i < all.length(); i++)
		{
			if (which.test(all.getJSONObject(i)))
			{
				result.put(all.getJSONObject(i));
			}
		}
		return result;
	}

	/** Whether the message's field (a list joined by '§', or null) names the value. */
	private static boolean names(JSONObject message, String field, String value)
	{
		return !message.isNull(field) && Arrays.asList(message.optString(field).split("\u00a7")).contains(value);
	}

	private JSONArray stopMessages(Spot stop) throws JSONException
	{
		return messages(m -> names(m, "Stop", stop.code()));
	}

	private JSONObject startMessages(String ticket) throws JSONException
	{
		if (ticket.equals("-1"))
		{
			ticket = Long.toString(tickets.incrementAndGet());
		}
		Set<Integer> seen = read.getOrDefault(ticket, Set.of());
		return new JSONObject().put("result", messages(m -> m.isNull("Provider") && m.isNull("Line") && m.isNull("Stop")
				&& !seen.contains(m.optInt("Id")))).put("ticket", ticket);
	}

	private JSONObject readMessages(String ticket, JSONArray ids) throws JSONException
	{
		Set<Integer> seen = read.computeIfAbsent(ticket, t -> ConcurrentHashMap.newKeySet());
		for (int i = 0; i < ids.length(); i++)
		{
			seen.add(ids.getInt(i));
		}
		return new JSONObject().put("result", seen.size());
	}

	// ----- providers, lines, places -----

	private JSONObject providers() throws JSONException
	{
		JSONObject result = new JSONObject();
		JSONArray providers = data.getJSONArray("providers");
		for (int i = 0; i < providers.length(); i++)
		{
			String name = providers.getJSONObject(i).getString("name");
			result.put(name, messages(m -> names(m, "Provider", name) && m.isNull("Line") && m.isNull("Stop")));
		}
		return result;
	}

	private boolean realTime(String provider) throws JSONException
	{
		JSONArray providers = data.getJSONArray("providers");
		for (int i = 0; i < providers.length(); i++)
		{
			if (providers.getJSONObject(i).getString("name").equals(provider))
			{
				return providers.getJSONObject(i).getBoolean("realTime");
			}
		}
		return false;
	}

	private JSONObject lines(String provider) throws JSONException
	{
		JSONObject result = new JSONObject();
		for (Line line : lines.values())
		{
			if (line.provider().equals(provider))
			{
				result.put(line.name(), messages(m -> names(m, "Line", line.name())));
			}
		}
		if (result.length() == 0)
		{
			throw new IllegalArgumentException("Unknown provider: " + provider);
		}
		return result;
	}

	/**
	 * "index§place": the stops one way, the two direction markers (named after each way's last stop,
	 * without the tag, as the screen shows them), then the stops the other way.
	 */
	private JSONObject stopsOfLine(Line line) throws JSONException
	{
		List<Spot> places = new ArrayList<Spot>(line.go());
		Spot endGo = line.go().get(line.go().size() - 1), endReturn = line.back().get(line.back().size() - 1);
		places.add(new Spot(untag(endGo.name()), "OPT_DUMMY_ENDGO", STOP, endGo.lat(), endGo.lng(), line.provider()));
		places.add(new Spot(untag(endReturn.name()), "OPT_DUMMY_STARTRETURN", STOP, endReturn.lat(), endReturn.lng(),
				line.provider()));
		places.addAll(line.back());
		JSONObject result = new JSONObject();
		for (int i = 0; i < places.size(); i++)
		{
			result.put(i + "\u00a7" + places.get(i).json(), stopMessages(places.get(i)));
		}
		return result;
	}

	private static JSONArray near(Collection<Spot> spots, JSONObject in) throws JSONException
	{
		double lat = in.getDouble("latitude"), lng = in.getDouble("longitude"), radius = in.getDouble("radius");
		List<Spot> found = new ArrayList<Spot>();
		for (Spot spot : spots)
		{
			if (distance(lat, lng, spot.lat(), spot.lng()) <= radius)
			{
				found.add(spot);
			}
		}
		found.sort(Comparator.comparingDouble(s -> distance(lat, lng, s.lat(), s.lng())));
		JSONArray result = new JSONArray();
		for (Spot spot : found)
		{
			result.put(spot.json());
		}
		return result;
	}

	private static JSONArray search(Collection<Spot> spots, String word, int limit) throws JSONException
	{
		JSONArray result = new JSONArray();
		for (Spot spot : spots)
		{
			if (result.length() < limit
					&& (fold(untag(spot.name())).contains(fold(word)) || fold(untag(spot.code())).contains(fold(word))))
			{
				result.put(spot.json());
			}
		}
		return result;
	}

	// ----- next departures -----

	/**
	 * The next passings of every line and way through the stop (its last stop excepted), Duration in
	 * minutes from now, with the line's messages; and the $STOPINFO entry with the stop's own.
	 */
	private JSONObject stopTimes(Spot stop, long now) throws JSONException
	{
		JSONObject result = new JSONObject();
		for (Line line : lines.values())
		{
			for (int direction = 0; direction < 2; direction++)
			{
				List<Spot> way = line.way(direction);
				for (int k = 0; k < way.size() - 1; k++)
				{
					if (way.get(k) != stop)
					{
						continue;
					}
					int found = 0;
					for (Run run : runs(line, now, now + DAY))
					{
						long time = run.time() + k * line.between() * MINUTE;
						if (time >= now && found++ < NEXT_PASSINGS)
						{
							result.put(passing(stop, line, direction, k, time, Math.round((time - now) / (double) MINUTE),
									run.number()).toString(), messages(m -> names(m, "Line", line.name())));
						}
					}
				}
			}
		}
		return result.put(passing(stop, null, 0, 0, now, 0, 0).put("Name", stop.name() + "$STOPINFO").toString(),
				stopMessages(stop));
	}

	private JSONObject passing(Spot spot, Line line, int direction, int order, long time, long duration, int vehicle)
			throws JSONException
	{
		Spot end = line == null ? null : line.way(direction).get(line.way(direction).size() - 1);
		return new JSONObject().put("Destination", end == null ? "" : end.name())
				.put("DestinationId", end == null ? "" : end.code()).put("StopCode", spot.code()).put("Name", spot.name())
				.put("Line", line == null ? "" : line.name()).put("NrVehicle", vehicle).put("TimeStamp", time / 1000)
				.put("Duration", duration).put("Direction", direction).put("X", String.valueOf(spot.lat()))
				.put("Y", String.valueOf(spot.lng())).put("Order", order).put("GPSStop", spot.type() != STOP)
				.put("IsRT", line != null && realTime(line.provider()));
	}

	/** The line's departures on the days from the day before from to the day of until. */
	private static List<Run> runs(Line line, long from, long until)
	{
		List<Run> runs = new ArrayList<Run>();
		for (LocalDate d = day(from).minusDays(1); !d.isAfter(day(until)); d = d.plusDays(1))
		{
			for (int m = line.first(), n = 1; m <= line.last(); m += line.every(), n++)
			{
				runs.add(new Run(d.atTime(m / 60, m % 60).atZone(ZONE).toInstant().toEpochMilli(), n));
			}
		}
		return runs;
	}

	// ----- trips -----

	/** Riding a line's way from stop index from to index to, walking from a and to b. */
	record Option(Line line, int direction, int from, int to, Spot a, Spot b)
	{
		Spot board()
		{
			return line.way(direction).get(from);
		}

		Spot alight()
		{
			return line.way(direction).get(to);
		}

		int minutes()
		{
			return walk(a, board()) + (to - from) * line.between() + walk(alight(), b);
		}
	}

	/** An option taken on one run: from leaving a to reaching b. */
	record Leg(Option option, Run run)
	{
		long depart()
		{
			return run.time() + (option.from() * option.line().between() - walk(option.a(), option.board())) * MINUTE;
		}

		long arrive()
		{
			return run.time() + (option.to() * option.line().between() + walk(option.alight(), option.b())) * MINUTE;
		}
	}

	private static int walk(Spot from, Spot to)
	{
		return from == to ? 0 : (int) Math.ceil(distance(from.lat(), from.lng(), to.lat(), to.lng()) / WALK_SPEED);
	}

	/** A place of a request: the stop itself when it names one, else its coordinates. */
	private Spot place(JSONObject place) throws JSONException
	{
		Spot stop = place.optInt("type") == STOP ? stops.get(place.optString("code")) : null;
		return stop != null ? stop : new Spot(place.optString("name"), place.optString("code"), place.optInt("type"),
				place.getDouble("coordX"), place.getDouble("coordY"), place.optString("provider"));
	}

	/** Whether one can board or leave at the stop: it is the place, or the place is not a stop and near it. */
	private boolean reaches(Spot place, Spot stop)
	{
		return place == stop || stops.get(place.code()) != place
				&& distance(place.lat(), place.lng(), stop.lat(), stop.lng()) <= WALK_RADIUS;
	}

	/** For each line and way that serves a then b in that order, its quickest pair of stops. */
	private List<Option> options(Spot a, Spot b)
	{
		List<Option> options = new ArrayList<Option>();
		for (Line line : lines.values())
		{
			for (int direction = 0; direction < 2; direction++)
			{
				Option best = null;
				List<Spot> way = line.way(direction);
				for (int i = 0; i < way.size(); i++)
				{
					for (int j = i + 1; j < way.size(); j++)
					{
						Option option = new Option(line, direction, i, j, a, b);
						if (reaches(a, way.get(i)) && reaches(b, way.get(j))
								&& (best == null || option.minutes() < best.minutes()))
						{
							best = option;
						}
					}
				}
				if (best != null)
				{
					options.add(best);
				}
			}
		}
		return options;
	}

	/**
	 * Legs leaving at time or later, soonest arrival first (after), or arriving by time, latest
	 * departure first; at most count.
	 */
	private static List<Leg> legs(List<Option> options, long time, boolean after, int count)
	{
		long from = after ? time : time - 2 * DAY, until = after ? time + 2 * DAY : time;
		List<Leg> legs = new ArrayList<Leg>();
		for (Option option : options)
		{
			for (Run run : runs(option.line(), from, until))
			{
				Leg leg = new Leg(option, run);
				if (leg.depart() >= from && leg.arrive() <= until)
				{
					legs.add(leg);
				}
			}
		}
		legs.sort(after ? Comparator.comparingLong(Leg::arrive) : Comparator.comparingLong(Leg::depart).reversed());
		return legs.subList(0, Math.min(count, legs.size()));
	}

	/**
	 * Depart-by (startTime) or arrive-by (endTime): the first or last track's best legs, each chained
	 * to the next track after the arrival plus that track's visit time (or back from the departure).
	 */
	private JSONArray trips(JSONObject request, long now) throws JSONException
	{
		JSONArray route = request.getJSONArray("route"), result = new JSONArray();
		int n = route.length(), max = request.optInt("maxResultTrips") > 0 ? request.optInt("maxResultTrips") : 3;
		List<List<Option>> options = new ArrayList<List<Option>>();
		int[] visit = new int[n];
		for (int i = 0; i < n; i++)
		{
			JSONObject track = route.getJSONObject(i);
			options.add(options(place(track.getJSONObject("in")), place(track.getJSONObject("out"))));
			visit[i] = track.optInt("visitTime");
		}
		long start = time(request.optString("startTime")), end = time(request.optString("endTime"));
		boolean arriveBy = start < 0 && end >= 0;
		List<Leg[]> found = new ArrayList<Leg[]>();
		for (Leg leg : n == 0 ? List.<Leg> of()
				: arriveBy ? legs(options.get(n - 1), end, false, max) : legs(options.get(0), start < 0 ? now : start, true, max))
		{
			Leg[] chain = new Leg[n];
			chain[arriveBy ? n - 1 : 0] = leg;
			for (int i = n - 2; arriveBy && i >= 0 && chain[i + 1] != null; i--)
			{
				chain[i] = first(legs(options.get(i), chain[i + 1].depart() - visit[i + 1] * MINUTE, false, 1));
			}
			for (int i = 1; !arriveBy && i < n && chain[i - 1] != null; i++)
			{
				chain[i] = first(legs(options.get(i), chain[i - 1].arrive() + visit[i] * MINUTE, true, 1));
			}
			if (!Arrays.asList(chain).contains(null))
			{
				found.add(chain);
			}
		}
		found.sort(Comparator.comparingLong(chain -> chain[0].depart()));
		for (Leg[] chain : found)
		{
			result.put(trip(chain, visit));
		}
		return result;
	}

	private static Leg first(List<Leg> legs)
	{
		return legs.isEmpty() ? null : legs.get(0);
	}

	private JSONObject trip(Leg[] chain, int[] visit) throws JSONException
	{
		JSONArray subTrips = new JSONArray();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < chain.length; i++)
		{
			Option option = chain[i].option();
			if (option.a() != option.board())
			{
				subTrips.put(walking(option.a(), option.board(), chain[i].depart()));
			}
			subTrips.put(ride(chain[i]));
			if (option.b() != option.alight())
			{
				subTrips.put(walking(option.alight(), option.b(),
						chain[i].arrive() - walk(option.alight(), option.b()) * MINUTE));
			}
			if (i + 1 < chain.length)
			{
				subTrips.getJSONObject(subTrips.length() - 1).put("StayMinutes", visit[i + 1]);
			}
			names.add(option.line().name());
		}
		int distance = 0;
		for (int i = 0; i < subTrips.length(); i++)
		{
			distance += subTrips.getJSONObject(i).put("Id", i + 1).put("Order", i).getInt("Distance");
		}
		return new JSONObject().put("Name", String.join(" + ", names)).put("DepartureTime", date(chain[0].depart()))
				.put("ArrivalTime", date(chain[chain.length - 1].arrive())).put("StartPlace", chain[0].option().a().json())
				.put("EndPlace", chain[chain.length - 1].option().b().json()).put("Changes", chain.length - 1)
				.put("Price", 0).put("TotalDistance", distance).put("SubTrips", subTrips);
	}

	/**
	 * A sub trip. A passing's Duration here is its clock time, in minutes from the midnight of the
	 * sub trip's departure day, as the trip map shows it.
	 */
	private static JSONObject subTrip(Line line, JSONArray messages, List<JSONObject> passings, long depart,
			long arrive, double metres, int tram) throws JSONException
	{
		return new JSONObject().put("Id", 0).put("TramId", tram).put("InfoPubId", 0)
				.put("Line", line == null ? "" : line.name()).put("Message", messages.toString())
				.put("Provider", line == null ? "" : line.provider()).put("StayMinutes", 0).put("Order", 0)
				.put("Passings", new JSONArray(passings)).put("DepartureTime", date(depart))
				.put("ArrivalTime", date(arrive)).put("IsWalking", line == null).put("Distance", Math.round(metres));
	}

	private JSONObject walking(Spot from, Spot to, long depart) throws JSONException
	{
		long arrive = depart + walk(from, to) * MINUTE, midnight = midnight(depart);
		return subTrip(null, new JSONArray(), List.of(passing(from, null, 0, 0, depart, (depart - midnight) / MINUTE, 0),
				passing(to, null, 0, 1, arrive, (arrive - midnight) / MINUTE, 0)), depart, arrive,
				distance(from.lat(), from.lng(), to.lat(), to.lng()), 0);
	}

	/** The ride: one passing a stop, with the line's messages and those of the stops it passes. */
	private JSONObject ride(Leg leg) throws JSONException
	{
		Option option = leg.option();
		Line line = option.line();
		List<Spot> way = line.way(option.direction()).subList(option.from(), option.to() + 1);
		long depart = leg.run().time() + option.from() * line.between() * MINUTE, midnight = midnight(depart);
		List<JSONObject> passings = new ArrayList<JSONObject>();
		double metres = 0;
		for (int k = 0; k < way.size(); k++)
		{
			long time = depart + k * line.between() * MINUTE;
			passings.add(passing(way.get(k), line, option.direction(), option.from() + k, time, (time - midnight) / MINUTE,
					leg.run().number()));
			metres += k == 0 ? 0 : distance(way.get(k - 1).lat(), way.get(k - 1).lng(), way.get(k).lat(), way.get(k).lng());
		}
		JSONArray messages = messages(m -> names(m, "Line", line.name())
				|| way.stream().anyMatch(stop -> names(m, "Stop", stop.code())));
		return subTrip(line, messages, passings, depart, depart + (way.size() - 1) * line.between() * MINUTE, metres,
				leg.run().number());
	}

	// ----- events -----

	boolean hasImage(String name) throws JSONException
	{
		JSONArray events = data.getJSONArray("events");
		for (int i = 0; i < events.length(); i++)
		{
			if (events.getJSONObject(i).getString("image").equals(name))
			{
				return true;
			}
		}
		return false;
	}

	/** The event whose key is the keyword or whose name holds it as a word; else non_existant_event. */
	private JSONObject event(String keyword, String base) throws JSONException
	{
		JSONArray events = data.getJSONArray("events");
		for (int i = 0; i < events.length(); i++)
		{
			JSONObject event = events.getJSONObject(i);
			if (!fold(event.getString("key")).equals(fold(keyword.trim()))
					&& !Arrays.asList(fold(event.getString("name")).split("[^\\p{L}\\p{N}]+")).contains(fold(keyword.trim())))
			{
				continue;
			}
			JSONArray sessions = new JSONArray(), dates = event.getJSONArray("sessions");
			long first = Long.MAX_VALUE, last = Long.MIN_VALUE;
			for (int j = 0; j < dates.length(); j++)
			{
				long time = LocalDateTime.parse(dates.getString(j)).atZone(ZONE).toInstant().toEpochMilli();
				sessions.put(new JSONObject().put("SessionDate", date(time)));
				first = Math.min(first, time);
				last = Math.max(last, time);
			}
			return new JSONObject().put("Name", event.getString("name")).put("Details", event.getString("details"))
					.put("Url", "http://localhost/EventInfo/event/" + event.getString("key"))
					.put("ImageUrl", base + "/images/" + event.getString("image") + ".png")
					.put("FirstSession", date(first)).put("LastSession", date(last)).put("Venue", event.getString("venue"))
					.put("CoordX", String.valueOf(event.getDouble("lat"))).put("CoordY", String.valueOf(event.getDouble("lng")))
					.put("Sessions", sessions);
		}
		return new JSONObject().put("Name", "non_existant_event").put("Details", "").put("Url", "").put("ImageUrl", "")
				.put("FirstSession", "").put("LastSession", "").put("Venue", "").put("CoordX", "0").put("CoordY", "0")
				.put("Sessions", new JSONArray());
	}

	// ----- streets (Google's geocoder) -----

	Street nearestStreet(double lat, double lng)
	{
		// Always exactly one street: the nearest street in network.json, however far away the
		// point is. Google's reverse geocoder instead returns several results of different kinds,
		// or ZERO_RESULTS when it finds nothing. With no streets loaded, Collections.min throws
		// NoSuchElementException.
		return Collections.min(streets, Comparator.comparingDouble(s -> distance(lat, lng, s.lat(), s.lng())));
	}

	/** The streets whose address holds every word of the text, in the area when one is given; none for a text with no words. */
	List<Street> streets(String text, String area)
	{
		List<Street> found = new ArrayList<Street>();
		if (!text.matches("(?s).*[\\p{L}\\p{N}].*"))
		{
			return found;
		}
		for (Street street : streets)
		{
			boolean all = area == null || street.area().equalsIgnoreCase(area);
			// Each accent-folded word must appear as a plain substring of the street's address, so
			// a partial word still matches and a misspelt one never does. Matches come back in
			// file order, with none of the ranking or tolerance for spelling that Google's
			// geocoder applies.
			for (String word : fold(text).split("[^\\p{L}\\p{N}]+"))
			{
				all &= fold(street.address()).contains(word);
			}
			if (all)
			{
				found.add(street);
			}
		}
		return found;
	}

	// ----- helpers -----

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2)
	{
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** Lower case without accents, for searches. */
	private static String fold(String text)
	{
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
	}

	/** The name without its provider tag, as the app shows it. */
	private static String untag(String name)
	{
		return name.substring(name.indexOf('_') + 1);
	}

	private static int minutes(String time)
	{
		return LocalTime.parse(time).toSecondOfDay() / 60;
	}

	private static LocalDate day(long time)
	{
		return Instant.ofEpochMilli(time).atZone(ZONE).toLocalDate();
	}

	private static long midnight(long time)
	{
		return day(time).atStartOfDay(ZONE).toInstant().toEpochMilli();
	}

	/** "/Date(ms)/", as the app reads and writes times. */
	private static String date(long time)
	{
		return "/Date(" + time + ")/";
	}

	/** The milliseconds of "/Date(ms)/"; -1 for none. */
	private static long time(String date)
	{
		return date.indexOf('(') < 0 ? -1 : Long.parseLong(date.substring(date.indexOf('(') + 1, date.indexOf(')')));
	}
}

package com.evrilia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stubserver.StubServer;

/**
 * The host's part shared by the tests and the launcher: the stubs' server, and following the
 * activities the app starts as Android would.
 */
public final class Host
{
	private Host()
	{
	}

	/** Starts the stubs' server once for this JVM. */
	public static void server()
	{
		StubServer.start();
	}

	/** Runs the main looper until the condition holds (background requests answer meanwhile). */
	public static void idleUntil(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 15000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
			{
				return;
			}
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting on the app");
			}
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	/** Lets delayed messages of the main looper run, as time passing would. */
	public static void idleFor(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The activity that {@code from} started last, created and resumed as Android would. */
	public static Activity next(Activity from)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
		{
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		return open(intent);
	}

	/** Creates and resumes the activity an intent names. */
	public static Activity open(Intent intent)
	{
		try
		{
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}
}

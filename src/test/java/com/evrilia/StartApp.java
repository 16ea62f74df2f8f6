package com.evrilia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: not a test (it asserts nothing and stays out of the test run).
 * Does the host's part: starts the stubs' server, grants the location permissions as the device
 * user would, launches StartActivity and follows what it starts, then prints what the main menu
 * shows and saves a screenshot of it as target/mainmenu.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		Host.server();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Host.idleFor(0);
		Activity splash = Host.next(start);
		System.out.println("started: " + splash.getClass().getSimpleName());
		Host.idleFor(5000);
		final MainMenuScreen menu = (MainMenuScreen) Host.next(splash);
		System.out.println("started: " + menu.getClass().getSimpleName());
		Host.idleUntil(() -> !menu.loadingDialog.isShowing());
		System.out.println("main menu shows:");
		print(menu.getWindow().getDecorView(), "  ");
		for (Dialog dialog : ShadowDialog.getShownDialogs())
		{
			if (dialog.isShowing())
			{
				System.out.println("dialog:");
				print(dialog.getWindow().getDecorView(), "  ");
			}
		}
		View root = menu.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/mainmenu.png");
		try (OutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}

	private static void print(View view, String indent)
	{
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				print(group.getChildAt(i), indent);
			}
		}
	}
}

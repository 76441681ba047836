// Stand-in for the shared logging library: the level that the project logs at.
package com.sydalia.shared.util.logger;

public enum Level
{
	FINE
}

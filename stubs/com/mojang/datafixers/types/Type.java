// Stand-in for the game's data fixer type, which the mod passes as null.
package com.mojang.datafixers.types;

public interface Type<A> {
}

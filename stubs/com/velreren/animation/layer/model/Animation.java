// Stand-in for the host's layer animation engine: the description of an animation that a builder makes.
package com.velreren.animation.layer.model;

public class Animation {
}

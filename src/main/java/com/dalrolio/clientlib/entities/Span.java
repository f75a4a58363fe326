package com.dalrolio.clientlib.entities;

public abstract class Span {
}

package com.dalrolio.clientlib.entities;

import java.io.Serializable;

public abstract class User implements Serializable {
}

attribute vec4 a_Position;
void main() { gl_Position = a_Position; }
[FRAGMENT]
void main() { gl_FragColor = vec4(1.0); }
